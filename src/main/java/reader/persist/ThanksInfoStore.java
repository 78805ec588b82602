/*
 * Keeps one thanks record per user in the user store and decides whether to open the thanks page.
 * fetchThanksBookInfo asks the server for the book fields when any of them is empty and keeps
 * today's count. checkThanksOnce rewrites the record with a zero count on a new day. It opens the
 * page only when all book fields are set and fewer than three are counted for today. Both methods
 * skip guests.
 */
package reader.persist;

import android.text.TextUtils;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallbackV2;
import app.permission.AppRouter;
import app.prefs.ConfigKeys;
import app.ui.NumberParser;
import app.ui.TextFormatter;
import account.VipUtil;
import analytics.AnalyticsHelper;

import com.dralaro.utils.DateUtil;

import org.json.JSONObject;

/**
 * Stores the per-user thanks info as "bookName_authorPenName_topicId_date_count".
 */
public class ThanksInfoStore {
    /**
     * Set on the first checkThanksOnce call, before any early return, so later calls in the same
     * process do nothing.
     */
    public static boolean thanksChecked;

    public static void setThanksInfo(String str) {
        saveThanksInfo(str);
    }

    public static void fetchThanksBookInfo() {
        if (VipUtil.isGuest()) {
            return;
        }
        int count = 0;
        // The default "____0" splits into four empty fields and a count of 0, so it passes the
        // five-field check and leads to a fetch.
        String info = ConfigKeys.USER_STORE.getString(VipUtil.getUserName() + "_USER_THANKS_INFO", "____0");
        if (!TextUtils.isEmpty(info) && info.contains("_")) {
            String[] split = info.split("_");
            // A record that does not split into five fields is replaced with the default, and no
            // fetch is made.
            if (split.length != 5) {
                saveThanksInfo("____0");
                return;
            }
            String bookName = split[0];
            String authorPenName = split[1];
            String topicId = split[2];
            String date = split[3];
            int savedCount = NumberParser.parseInt(split[4]);
            // A count saved on an earlier day is dropped, so the fetched record starts today at 0.
            if (TextUtils.equals(TextFormatter.formatDate(DateUtil.getNowMills()), date)) {
                count = savedCount;
            }
            // When all three book fields are present, there is nothing to fetch.
            if (!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(authorPenName) && !TextUtils.isEmpty(topicId)) {
                return;
            }
            final int todayCount = count;
            SignedNetHelper.getInstance().get(ApiEndpoints.thankLetterUpToDateUrl, new TaggedLogCallbackV2<JSONObject>("") {
                @Override
                public void onResult(JSONObject object, boolean fromCache) {
                    // optString returns an empty string for a missing key, so a reply that lacks a
                    // field leaves it empty, and a later call fetches again.
                    ThanksInfoStore.setThanksInfo(object.optString("bookName") + "_" + object.optString("authorPenName") + "_" + object.optString("topicId") + "_" + TextFormatter.formatDate(DateUtil.getNowMills()) + "_" + todayCount);
                }
            });
        } else {
            // An empty record or one without separators is reset to the default, without fetching.
            saveThanksInfo("____0");
        }
    }

    /** Opens the thanks page at most once per process, and at most three times a day. */
    public static void checkThanksOnce() {
        if (thanksChecked) {
            return;
        }
        thanksChecked = true;
        if (VipUtil.isGuest()) {
            return;
        }
        String info = ConfigKeys.USER_STORE.getString(VipUtil.getUserName() + "_USER_THANKS_INFO", "____0");
        if (!TextUtils.isEmpty(info) && info.contains("_")) {
            String[] split = info.split("_");
            if (split.length != 5) {
                return;
            }
            String bookName = split[0];
            String authorPenName = split[1];
            String topicId = split[2];
            String date = split[3];
            int savedCount = NumberParser.parseInt(split[4]);
            int count = 0;
            String formatDate = TextFormatter.formatDate(DateUtil.getNowMills());
            // On a new day the record is rewritten with a count of 0, and the local count stays 0.
            if (!TextUtils.equals(formatDate, date)) {
                saveThanksInfo(bookName + "_" + authorPenName + "_" + topicId + "_" + formatDate + "_0");
            } else {
                count = savedCount;
            }
            // Opens the page only when all three book fields are set and, for a record from today,
            // the count is below 3.
            if ((TextUtils.equals(formatDate, date) && count >= 3) || TextUtils.isEmpty(bookName) || TextUtils.isEmpty(authorPenName) || TextUtils.isEmpty(topicId)) {
                return;
            } else {
                AppRouter.openThanks();
            }
        }
    }

    public static void trackPopupClick(String itemId, String elementName) {
        // Sends a popup_Click event with an empty popupType value.
        AnalyticsHelper.track("popup_Click", "popupType", "", "itemId", itemId, "elementName", elementName);
    }

    public static void saveThanksInfo(String str) {
        ConfigKeys.USER_STORE.putString(VipUtil.getUserName() + "_USER_THANKS_INFO", str);
    }
}
