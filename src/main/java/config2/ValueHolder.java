/*
 * Keeps one process-wide int that any caller can read or set.
 */
package config2;

public class ValueHolder {
    public static int currentValue;

    public static void setCurrentValue(int value) {
        currentValue = value;
    }
}
