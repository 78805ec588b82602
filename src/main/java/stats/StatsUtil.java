package stats;

import analytics.AnalyticsHelper;

/**
 * Event tracking of the role and reward pages; events go through AnalyticsHelper with their
 * key/value pairs.
 */
public class StatsUtil {

    public static void trackEvent(String event, Object... keyValues) {
        AnalyticsHelper.track(event, keyValues);
    }

    /**
     * Events are handed to AnalyticsHelper as they are tracked, so nothing is left to send here.
     */
    public static void reportOnce() {
    }
}
