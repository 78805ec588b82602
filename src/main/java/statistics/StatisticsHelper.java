package statistics;

import analytics.AnalyticsHelper;

/**
 * Named analytics events (e.g. "brinotro_get_month_ticket").
 */
public class StatisticsHelper {

    public static void track(String event) {
        AnalyticsHelper.track(event);
    }
}
