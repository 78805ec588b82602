package app.ui;

/**
 * The server clock, kept as an offset from the device clock, and countdowns against it.
 */
public class ServerTimeUtil {
    private static long offsetMillis;

    /** Time left until a moment, split into days, hours, minutes and seconds (negative when past). */
    public static class TimeParts {
        public final long days;
        public final long hours;
        public final long minutes;
        public final long seconds;

        public TimeParts(long millis) {
            long totalSeconds = millis / 1000;
            days = totalSeconds / (24 * 3600);
            hours = totalSeconds % (24 * 3600) / 3600;
            minutes = totalSeconds % 3600 / 60;
            seconds = totalSeconds % 60;
        }
    }

    /**
     * Takes the server's current time (milliseconds, or seconds when it is that small); 0 or less
     * is ignored.
     */
    public static void setServerTime(long serverTime) {
        if (serverTime <= 0) {
            return;
        }
        if (serverTime < 100000000000L) {
            serverTime *= 1000;
        }
        offsetMillis = serverTime - System.currentTimeMillis();
    }

    public static long getServerTime() {
        return System.currentTimeMillis() + offsetMillis;
    }

    /** Time left from the server's now until endMillis. */
    public static TimeParts getCountdown(long endMillis) {
        return new TimeParts(endMillis - getServerTime());
    }
}
