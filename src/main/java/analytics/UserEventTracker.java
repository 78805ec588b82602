/*
 * Maintains user-profile properties for app start, VIP, social, purchase, reading, recharge and
 * source, plus the app_Active and home_Click events. "First" properties are guarded by boolean
 * flags in ConfigKeys.eventPrefs. hasSetOnce checks such a flag and markSetOnceDone sets it, using
 * a key suffixed with the current user name, so each user on this device sends them once. "Last"
 * properties are sent with profileSet on every call. Times are formatted as "yyyy-MM-dd HH:mm:ss".
 */
package analytics;

import android.text.TextUtils;

import com.dralaro.utils.DateUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import app.prefs.ConfigKeys;
import app.privacy.PrivacyDialog;
import app.sdk.AppInfo;
import app.ui.NumberParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关事件追踪
 */
public class UserEventTracker {
    /**
     * When true, the next trackUserProfile records VIP_first_date (once per user) and the VIP last
     * and ended dates, then clears the flag.
     */
    public static boolean pendingVipExpire;
    private static final String USER_EVENT_SET_ONCE_INTERACT_DATE = "USER_EVENT_SET_ONCE_INTERACT_DATE";
    private static final String USER_EVENT_SET_ONCE_UGC_PUBLISH = "USER_EVENT_SET_ONCE_UGC_PUBLISH";
    private static final String USER_EVENT_SET_ONCE_UGC_REPLY = "USER_EVENT_SET_ONCE_UGC_REPLY";
    private static final String USER_EVENT_SET_ONCE_READING_BOOK = "USER_EVENT_SET_ONCE_READING_BOOK";

    public static String getCurrentTime() {
        return formatDateTime(System.currentTimeMillis()); // 保持格式一致
    }

    public static String formatDateTime(long time) {
        return DateUtil.getFormatStr(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The key is the prefix plus VipUtil.getUserName(), for example "EVENT_SET_ONCE_CHANNEL"
     * followed by the name. After switching account, the new user's flags start unset.
     */
    public static boolean hasSetOnce(String key) {
        return ConfigKeys.eventPrefs.getBoolean(key + VipUtil.getUserName(), false);
    }

    public static void markSetOnceDone(String key) {
        ConfigKeys.eventPrefs.putBoolean(key + VipUtil.getUserName(), true);
    }

    public static void logUserEvent(String message) {
        LogUtil.i("SA.TrackEvent", message);
    }

    // ===============================================================================================
    // 功能：启动 & 激活事件追踪
    // ===============================================================================================
    /**
     * 上报用户最近一次使用的渠道
     */
    public static void reportLastChannel() {
        AnalyticsHelper.profileSet("user_last_channel", AppInfo.getChannel());
    }

    /**
     * 激活数据埋点
     * @param lastCloseAppTime 上次关闭APP时间，不大于0表示首次启动APP
     */
    public static void trackAppActive(long lastCloseAppTime) {
        // Nothing is tracked until the privacy dialog has been agreed.
        if (!PrivacyDialog.isAgreed()) {
            return;
        }
        String activeMethod = null;
        // A missing close time counts as a cold start. Otherwise the gap must exceed 3*60*60*1000
        // = 10,800,000 ms. Example: closed two hours ago gives a null method and no event.
        if (lastCloseAppTime <= 0) {
            activeMethod = ResourceUtil.getString(R.string.code_start_app);
        } else {
            // 距上次关闭APP超过3小时才算热启动
            if (System.currentTimeMillis() - lastCloseAppTime > 3 * 60 * 60 * 1000) {
                activeMethod = ResourceUtil.getString(R.string.warm_start_app);
            }
        }

        if (activeMethod != null) {
            // Passing UMENG_EVENT_ID also sends the event to MobclickAgent, and trackAndFlush
            // sends both right away.
            AnalyticsHelper.trackAndFlush("app_Active", "activeMethod", activeMethod, AnalyticsHelper.UMENG_EVENT_ID, "app_Active");
        }

    }

    // ===============================================================================================
    // 功能：用户属性初始化。
    //       记录用户的建档时间、VIP 情况及首次渠道
    // ===============================================================================================
    /**
     * 初始化或更新用户核心属性（Set Once 与 Set）。
     *
     * @param createTime 用户建档时间（首次记录时间）
     * @param bookListJson  VIP信息
     */
    public static void trackUserProfile(String createTime, String bookListJson) {
        // Keeps the largest expireTimestamp in the array, with missing values counting as 0.
        // [{"expireTimestamp":100},{"expireTimestamp":250}] gives "250", while all zeros leave it
        // null. Invalid JSON escapes as a RuntimeException.
        String vipExpireTimestamp = null;
        if (bookListJson != null) {
            try {
                JSONArray jsonArray = new JSONArray(bookListJson);
                if (jsonArray.length() > 0) {
                    long maxExpireTimestamp = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        maxExpireTimestamp = Math.max(maxExpireTimestamp, jsonArray.optJSONObject(i).optLong("expireTimestamp"));
                    }
                    if (maxExpireTimestamp != 0) {
                        vipExpireTimestamp = String.valueOf(maxExpireTimestamp);
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        // Each flag is true only when its data is present and not yet recorded for this user. The
        // first channel is recorded on the first call whatever the input.
        boolean isCreateTimeChanged = !TextUtils.isEmpty(createTime) && !hasSetOnce("EVENT_SET_ONCE_CREATE_TIME");
        boolean isVipHadOpenChanged = !TextUtils.isEmpty(vipExpireTimestamp) && !hasSetOnce("EVENT_SET_ONCE_VIP_HAD_OPEN");
        boolean isVipFirstTimeChanged = pendingVipExpire && !hasSetOnce("EVENT_SET_ONCE_VIP_FIRST_TIME");
        boolean isChannelChanged = !hasSetOnce("EVENT_SET_ONCE_CHANNEL");
        if (isCreateTimeChanged || isVipHadOpenChanged || isVipFirstTimeChanged || isChannelChanged) {
            JSONObject json = new JSONObject();
            try {
                // Each guard is marked as its property is added, and all new ones go out together
                // in one profileSetOnce call.
                if (isCreateTimeChanged) {
                    json.putOpt("register_time", createTime);
                    markSetOnceDone("EVENT_SET_ONCE_CREATE_TIME");
                }
                if (isVipHadOpenChanged) {
                    json.putOpt("is_VIP_user", true);
                    markSetOnceDone("EVENT_SET_ONCE_VIP_HAD_OPEN");
                }
                if (isVipFirstTimeChanged) {
                    json.putOpt("VIP_first_date", getCurrentTime());
                    markSetOnceDone("EVENT_SET_ONCE_VIP_FIRST_TIME");
                }
                if (isChannelChanged) {
                    json.putOpt("user_first_channel", AppInfo.getChannel());
                    markSetOnceDone("EVENT_SET_ONCE_CHANNEL");
                }
                AnalyticsHelper.profileSetOnce(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // VIP_ended_date comes from the timestamp found above, with 0L passed as the parse default
        // when there is none.
        if (pendingVipExpire) {
            pendingVipExpire = false;
            AnalyticsHelper.profileSet(
                "VIP_last_date", getCurrentTime(),
                "VIP_ended_date", formatDateTime(NumberParser.parseLong(vipExpireTimestamp, 0L)));
        }
    }

    /**
     * 上报用户通知权限状态
     *
     * @param isAuthOf 是否已授权通知
     */
    public static void reportPushAuthorized(boolean isAuthOf) {
        // Overwritten on every call, so it mirrors the latest permission state.
        AnalyticsHelper.profileSet("push_authorized", isAuthOf);
    }

    // ===============================================================================================
    // 功能：记录用户的社交行为事件
    // ===============================================================================================

    /**
     * 用户发布行为事件（如发动态、回评论）。
     * 自动处理“首次”属性记录与“最近”属性更新，并在后台埋点。
     *
     * @param isPost  是否是发动态内容
     * @param isReply 是否是回复内容
     */
    public static void trackInteractionEvent(boolean isPost, boolean isReply) {
        // Any interaction sets interact_first_date once. The post and reply flags need that kind
        // of action as well.
        boolean isInteractOnce = !hasSetOnce(USER_EVENT_SET_ONCE_INTERACT_DATE);
        boolean isPostOnce = isPost && !hasSetOnce(USER_EVENT_SET_ONCE_UGC_PUBLISH);
        boolean isReplyOnce = isReply && !hasSetOnce(USER_EVENT_SET_ONCE_UGC_REPLY);

        if (isInteractOnce || isPostOnce || isReplyOnce) {
            JSONObject json = new JSONObject();
            try {
                if (isInteractOnce) {
                    json.put("interact_first_date", getCurrentTime());
                    markSetOnceDone(USER_EVENT_SET_ONCE_INTERACT_DATE);
                }
                if (isPostOnce) {
                    json.put("is_publish_post", true);
                    markSetOnceDone(USER_EVENT_SET_ONCE_UGC_PUBLISH);
                }
                if (isReplyOnce) {
                    json.put("is_publish_comment", true);
                    markSetOnceDone(USER_EVENT_SET_ONCE_UGC_REPLY);
                }
                AnalyticsHelper.profileSetOnce(json);
            } catch (Exception e) {
            }
        }

        // 更新最近一次互动时间
        AnalyticsHelper.profileSet("interact_last_date", getCurrentTime());
    }

    /**
     * Counts as interaction only, with no post or reply flag.
     */
    public static void trackInteraction() {
        UserEventTracker.trackInteractionEvent(false, false);
    }

    public static void trackReply() {
        UserEventTracker.trackInteractionEvent(false, true);
    }

    public static void trackPostPublished() {
        UserEventTracker.trackInteractionEvent(true, false);
    }

    // ===============================================================================================
    // 功能：记录核心付费行为，区分“购买”与“打赏”两种行为。
    // ===============================================================================================

    /**
     * 购买行为事件
     *
     * @param isReward 是否是打赏，true 打赏，false 购买
     */
    public static void trackPurchaseEvent(boolean isReward) {
        // Purchase and reward have separate flags, but purchase_first_date is shared. If a reward
        // comes first, it sets is_reward and the first date, and a later purchase adds only
        // is_purchase.
        boolean isPurchaseOnce = !isReward && !hasSetOnce("EVENT_SET_ONCE_IS_PURCHASE");
        boolean isRewardOnce = isReward && !hasSetOnce("EVENT_SET_ONCE_IS_REWARD");
        boolean isPurchaseFirstTimeOnce = !hasSetOnce("EVENT_SET_ONCE_PURCHASE_FIRST_TIME");
        if (isPurchaseOnce || isRewardOnce || isPurchaseFirstTimeOnce) {
            JSONObject json = new JSONObject();
            try {
                if (isPurchaseOnce) {
                    json.put("is_purchase", true);
                    markSetOnceDone("EVENT_SET_ONCE_IS_PURCHASE");
                }
                if (isRewardOnce) {
                    json.put("is_reward", true);
                    markSetOnceDone("EVENT_SET_ONCE_IS_REWARD");
                }
                if (isPurchaseFirstTimeOnce) {
                    json.put("purchase_first_date", getCurrentTime());
                    markSetOnceDone("EVENT_SET_ONCE_PURCHASE_FIRST_TIME");
                }
                AnalyticsHelper.profileSetOnce(json);
            } catch (Exception e) {
            }
        }
        // 最近一次购买时间
        AnalyticsHelper.profileSet("purchase_last_date", getCurrentTime());
    }

    /**
     * Records a purchase, not a reward.
     */
    public static void trackPurchase() {
        UserEventTracker.trackPurchaseEvent(false);
    }

    public static void trackReward() {
        UserEventTracker.trackPurchaseEvent(true);
    }

    // ===============================================================================================
    // 功能：记录用户的核心阅读行为。
    // ===============================================================================================
    public static void trackReading(int bookId, long costInSeconds) {
        // Ignores a bookId of 0 and sessions shorter than 60 seconds, so 59 sends nothing.
        if (bookId == 0 || costInSeconds < 60) {
            return;
        }
        // Here the guard is marked only after profileSetOnce is called. If building the JSON
        // throws, the guard stays unset and the next qualifying read tries again.
        if (!hasSetOnce(USER_EVENT_SET_ONCE_READING_BOOK)) {
            JSONObject json = new JSONObject();
            try {
                json.put("is_read", true);
                json.put("read_first_date", getCurrentTime());
                json.put("read_first_book", String.valueOf(bookId));
                AnalyticsHelper.profileSetOnce(json);
                markSetOnceDone(USER_EVENT_SET_ONCE_READING_BOOK);
            } catch (Exception e) {
            }
        }
        // Sent for every qualifying read, so the last book and date are always the latest.
        AnalyticsHelper.profileSet("read_last_date", getCurrentTime(), "read_last_book", String.valueOf(bookId));
    }

    // ===============================================================================================
    // 功能：记录充值行为数据。
    // ===============================================================================================
    /**
     * 充值状态同步
     */
    public static void trackRecharge(double amount) {
        // With four elements, profileSetOnceVarargs builds a JSON object holding both
        // first-recharge values.
        boolean isFirstRecharge = !hasSetOnce("EVENT_SET_ONCE_RECHARGE_FIRST_TIME");
        if (isFirstRecharge) {
            AnalyticsHelper.profileSetOnceVarargs("recharge_first_date", getCurrentTime(), "recharge_first_amount", amount);
            markSetOnceDone("EVENT_SET_ONCE_RECHARGE_FIRST_TIME");
        }
        // 最后一次充值行为
        AnalyticsHelper.profileSet("recharge_last_date", getCurrentTime(), "recharge_last_amount", amount);
    }

    // ===============================================================================================
    // 功能：记录用户来源
    // ===============================================================================================

    /**
     * 记录用户来源关键词（仅首次）
     * @param keyword 来源关键词
     */
    public static void trackUserSource(String keyword) {
        logUserEvent("onUserSourceBind, keyword=" + keyword);
        // Only the first keyword per user is stored. Later calls are logged and then dropped.
        if (hasSetOnce("EVENT_SET_ONCE_SOURCE")) {
            return;
        }
        AnalyticsHelper.profileSetOnceVarargs("user_source", "关键词", "user_source_keyword", keyword);
        markSetOnceDone("EVENT_SET_ONCE_SOURCE");
    }


    // ===============================================================================================
    // 功能：记录app首页点击事件
    // ===============================================================================================
    public static void trackHomeClick(String elementName) {

        // A null elementId is dropped by putOpt, so the event carries only elementName.
        trackHomeClickElement(null, elementName);

    }

    public static void trackHomeClickElement(String elementId, String elementName) {

        // No UMENG_EVENT_ID is passed, so this event goes to SensorsDataAPI only, with the current
        // page context.
        AnalyticsHelper.track("home_Click", "elementId", elementId, "elementName", elementName);

    }

}
