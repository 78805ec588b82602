/*
 * Always reports that an order callback is not allowed, whatever is passed.
 */
package app.fee;

public final class FeeGuard {

    public static boolean isAllowed(FeeHelper.OrderCallback callback) {
        return false;
    }
}
