package stat;

import analytics.AnalyticsHelper;

/**
 * Analytics events of the card and role pages.
 */
public class StatHelper {
    /** Hosts whose DNS answers are ordered IPv4 first (NetUtils.sortByFamily); none unless configured. */
    public static java.util.List<String> forceIpv4Hosts;

    /** event with one key/value and the action taken, e.g. ("卡牌原图", "cardId", id, "下载"). */
    public static void onEvent(String event, String key, String value, String action) {
        AnalyticsHelper.track(event, key, value, "action", action);
    }

    /** A role favoured (or unfavoured). */
    public static void track(String page, String actorId, String extra, boolean favor) {
        AnalyticsHelper.track("role_favor", "page", page, "actorId", actorId, "favor", favor);
    }
}
