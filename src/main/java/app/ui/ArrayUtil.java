/*
 * Linear search for an int in an array; returns false on null or empty input.
 */
package app.ui;

public class ArrayUtil {
    public static boolean containsInt(int[] list, int o) {
        if (list != null && list.length > 0) {
            for (int i : list) {
                if (i == o) {
                    return true;
                }
            }
        }
        return false;
    }
}
