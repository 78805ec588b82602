/*
 * Reads and writes the user's push switches on the server and reports push authorization.
 * bindPushSwitches is the single write path for the global switches. Each bind helper fills one
 * slot and leaves the others null, and the request also carries the app key and the device token.
 * A successful bind stamps PUSH_LAST_LONG_TIME, which PushManager.initPush uses to decide on
 * rebinding. fetchPushSwitches reads the four global switches. The guide flow chains
 * PushGuideRunnable, PushGuideListener and PushGuideDialogListener, and remembers the dialog
 * answer in the user store. checkBookPush queries the per-book notification state, and
 * setBookPushSwitch changes it.
 */
package push;

import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import analytics.UserEventTracker;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import net.ellazo.Param;
import net.ellazo.ResultCallback;
import ui.dialog.DialogCallback;

import org.json.JSONObject;

public class PushSwitchHelper {

    public static void checkBookPush(final OnSwitchQueryListener listener, int bookId) {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookUpdateNotifyStatusUrl, new TaggedLogCallback<Object>("") {
            @Override
            public void onResult(Object o, boolean isFromCache) {
                // The state comes from the result's string form: any text containing "true" counts
                // as on.
                boolean isOpen = o.toString().contains("true");
                listener.onSuccess(isOpen);

            }
        }, Param.ofType1("bookId", String.valueOf(bookId)));
    }

    public static boolean areNotificationsEnabled() {
        // This is the system-level notification permission for the app and is independent of the
        // server-side switches.
        return NotificationManagerCompat.from(ToastUtil.getContext().getApplicationContext()).areNotificationsEnabled();
    }

    //设置书籍单本书推送开关状态
    public static void setBookPushSwitch(boolean enabled, int bookId, final OnSwitchQueryListener callback) {
        // Guards run in order: with no network a toast is shown, then guests are sent to login.
        // Only after both pass is a request made, and neither early exit calls the callback.
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        if (VipUtil.isGuest()) {
            AppRouter.openLogin();
            return;
        }
        // Turning on and turning off use different endpoints, but both send the same bookId
        // parameter.
        String url = enabled ? ApiEndpoints.bookUpdateNotifySaveUrl : ApiEndpoints.bookUpdateNotifyDeleteUrl;

        SignedNetHelper.getInstance().postWithParams(url, new TaggedLogCallback<String>("") {
            @Override
            public void onResult(String data, boolean isFromCache) {
                String msg = enabled ? ResourceUtil.getString(R.string.push_book_switch_open) : ResourceUtil.getString(R.string.push_book_switch_close);
                ToastUtil.showToast(msg);
                if (callback != null) {
                    callback.onSuccess(enabled);
                }
                // Authorization is reported, with the current system permission, only when a book
                // switch is turned on.
                if (enabled) {
                    UserEventTracker.reportPushAuthorized(areNotificationsEnabled());
                }
            }
        }, Param.ofType1("bookId", String.valueOf(bookId)));
    }

    // 已登录且非游客时上报设备绑定
    public static void bindDeviceIfEnabled() {
        // bindBookUpdateSwitch(null, null) posts a bind in which only aid and cid carry values and
        // every switch value is null, and it passes no callback.
        if (VipUtil.isVerified() && !VipUtil.isGuest()) {
            bindBookUpdateSwitch(null, null);
        }
    }

    public static void fetchPushSwitches(final OnPushSwitchListener listener) {
        SignedNetHelper.getInstance().get(ApiEndpoints.pushSwitchListUrl, new TaggedLogCallback<JSONObject>("") {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                // The listener receives the NetException code after the base callback's handling.
                listener.onFail(e.code);
            }

            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                // Missing keys default to 0 and count as off, and only the exact value 1 counts as
                // on. Example: {"switch_main":1,"switch_recommend":2} gives main on and recommend
                // off.
                boolean update = data.optInt("switch_book_update", 0) == 1;
                boolean main = data.optInt("switch_main", 0) == 1;
                boolean recommend = data.optInt("switch_recommend", 0) == 1;
                boolean activity = data.optInt("switch_activity", 0) == 1;
                // Authorization is reported as true only when the server main switch and the
                // system permission are both on.
                UserEventTracker.reportPushAuthorized(main && areNotificationsEnabled());
                listener.onSwitches(main, update, recommend, activity);
            }
        });
    }

    public static void maybeShowGuide(boolean withActivity) {
        // Only PushGuideDialogListener writes this flag, after the dialog is answered. A failed
        // fetch or an undisplayed dialog therefore lets a later call try the guide again.
        if (VipUtil.isChannelBlocked()) {
            boolean alreadyGuided = ConfigKeys.USER_STORE.getBoolean("ACCOUNT_NEWUSER_PUSH_SWITCH_GUIDE", false);
            if (!alreadyGuided) {
                postGuideDialog(withActivity);
            }
        }
    }

    public static void reportNewUserPush(int bookId, long playDuration) {
        if (!VipUtil.isGuest() && VipUtil.isChannelBlocked()) {
            // playDuration must be at least 60 in the unit callers pass, so 59 sends nothing.
            // NEW_USER_PUSH_REPORT is set only after a successful response, so one success stops
            // all later reports and a failure allows a retry.
            if (playDuration >= 60) {
                if (!ConfigKeys.SYSTEM_NORMAL_STORE.getBoolean("NEW_USER_PUSH_REPORT", false)) {
                    SignedNetHelper.getInstance().getFromNet(ApiEndpoints.keepReadNotifySaveUrl, new TaggedLogCallback<Object>("") {
                        @Override
                        public void onResult(Object data, boolean isFromCache) {
                            ConfigKeys.SYSTEM_NORMAL_STORE.putBoolean("NEW_USER_PUSH_REPORT", true);
                            LogUtil.i("push", "新用户留存-上报信息成功");
                        }
                    }, Param.ofType1("bookId", String.valueOf(bookId)));
                }
            }
        }
    }

    public static void postGuideDialog(boolean withActivity) {
        // 延迟 100ms 执行开关引导检查
        ToastUtil.postDelayed(new PushGuideRunnable(withActivity), 100L);
    }

    /**
     * Carries the withActivity flag across the delayed post. When run, it fetches the switches and
     * hands itself to the listener, so the dialog logic can still read the flag.
     */
    private static final class PushGuideRunnable implements Runnable {
        final boolean withActivity;

        PushGuideRunnable(boolean withActivity) {
            this.withActivity = withActivity;
        }

        @Override
        public void run() {
            fetchPushSwitches(new PushGuideListener(this));
        }
    }

    private static class PushGuideListener implements PushSwitchHelper.OnPushSwitchListener {
        private final PushGuideRunnable runnable;

        public PushGuideListener(PushGuideRunnable runnable) {
            this.runnable = runnable;
        }

        /**
         * A failed fetch shows no dialog and leaves the guide flag unset.
         */
        @Override
        public void onFail(int errorCode) {
        }

        @Override
        public void onSwitches(boolean main, boolean update, boolean recommend, boolean activity) {
            // Shows the dialog when any of these is off: system notifications, the main switch, or
            // the secondary switch that matters here. The secondary switch is activity when
            // withActivity is true, otherwise recommend. Example: permission on, main on,
            // withActivity false and recommend off shows the dialog.
            if (!PushSwitchHelper.areNotificationsEnabled() || !main || (runnable.withActivity ? !activity : !recommend)) {
                String title = ResourceUtil.getString(R.string.push_guide_user_open_switch);
                String cancel = ResourceUtil.getString(R.string.btn_cancel);
                String confirm = ResourceUtil.getString(R.string.push_to_switch);
                // Passes the switch states fetched now, so the click handler enables only the
                // switches that were off.
                ToastUtil.showConfirmDialog(title, cancel, confirm, new PushGuideDialogListener(this, recommend, main, activity));
            }
        }
    }

    /**
     * Acts on the dialog answer using the switch states captured when the dialog opened, not
     * freshly fetched ones.
     */
    private static class PushGuideDialogListener implements DialogCallback {
        final boolean recommendOn;
        final boolean mainOn;
        final boolean activityOn;
        private final PushGuideListener listener;

        PushGuideDialogListener(PushGuideListener listener, boolean recommendOn, boolean mainOn, boolean activityOn) {
            this.listener = listener;
            this.recommendOn = recommendOn;
            this.mainOn = mainOn;
            this.activityOn = activityOn;
        }

        @Override
        public void onClick(int mask, Object result) {
            // Only mask 11 acts on the switches. Every other mask just records that the guide was
            // answered.
            if (mask == 11) {
                // With system notifications off, opens the settings screen and sends a separate
                // bind request for each server switch that was off. The activity switch is
                // included only when withActivity was set.
                if (!PushSwitchHelper.areNotificationsEnabled()) {
                    PushManager.openNotificationSettings(AbsAppHelper.getCurActivity());
                    if (!recommendOn) {
                        PushSwitchHelper.bindRecommendSwitch("1", null);
                    }
                    if (!mainOn) {
                        PushSwitchHelper.bindMainSwitch("1", null);
                    }
                    if (listener.runnable.withActivity && !activityOn) {
                        PushSwitchHelper.bindActivitySwitch("1", null);
                    }
                } else {
                    // With system notifications on, opens the update-notify screen when main or
                    // recommend is off. An off activity switch on its own opens nothing.
                    if (!mainOn || !recommendOn) {
                        AppRouter.openUpdateNotify();
                    }
                }
            }
            // The flag is written for every answer, so maybeShowGuide skips the guide after any
            // click.
            ConfigKeys.USER_STORE.putBoolean("ACCOUNT_NEWUSER_PUSH_SWITCH_GUIDE", true);
        }
    }

    /**
     * Each bind helper passes its value in one argument position of bindPushSwitches and null in
     * the other four, and forwards cb unchanged.
     */
    public static void bindActivitySwitch(String value, ResultCallback cb) {
        bindPushSwitches(null, null, null, null, value, cb);
    }

    public static void bindBookUpdateSwitch(String value, ResultCallback cb) {
        bindPushSwitches(null, null, value, null, null, cb);
    }

    public static void bindMainSwitch(String value, ResultCallback cb) {
        bindPushSwitches(value, null, null, null, null, cb);
    }

    public static void bindUnusedSwitch(String value, ResultCallback cb) {
        bindPushSwitches(null, null, null, value, null, cb);
    }

    public static void bindRecommendSwitch(String value, ResultCallback cb) {
        bindPushSwitches(null, value, null, null, null, cb);
    }

    public static void bindPushSwitches(
        String mainValue, String recommendValue, String bookUpdateValue, String remindValue, final String activityValue,
        final ResultCallback cb) {
        // Uses the same guard order as setBookPushSwitch: with no network a toast is shown, and
        // guests go to login. cb is not called on either early exit.
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        if (VipUtil.isGuest()) {
            AppRouter.openLogin();
            return;
        }
        SignedNetHelper.getInstance().postWithParams(
            ApiEndpoints.reportV2Url,
            new TaggedLogCallback<Object>("") {
                @Override
                public void onResult(Object data, boolean isFromCache) {
                    LogUtil.i("PushManager", "绑定成功");
                        // The success time is stored for PushManager.initPush, which rebinds only
                        // once REFRESH_INTERVAL_MILLIS has passed since this value.
                        long nowMills = DateUtil.getNowMills();
                        ConfigKeys.SYSTEM_NORMAL_STORE.putLong("PUSH_LAST_LONG_TIME", nowMills);
                        // cb gets onResult(null, true) exactly once when any of the five values is
                        // non-empty, tested in the order main, recommend, book update, remind,
                        // activity. When all five are empty, cb is not called.
                        if (cb != null) {
                            if (!TextUtils.isEmpty(mainValue)) {
                                cb.onResult(null, true);
                            } else if (!TextUtils.isEmpty(recommendValue)) {
                                cb.onResult(null, true);
                            } else if (!TextUtils.isEmpty(bookUpdateValue)) {
                                cb.onResult(null, true);
                            } else if (!TextUtils.isEmpty(remindValue)) {
                                cb.onResult(null, true);
                            } else if (!TextUtils.isEmpty(activityValue)) {
                                cb.onResult(null, true);
                            }
                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        LogUtil.i("PushManager", "绑定失败");
                        super.onError(e);
                        // Errors reach cb after the base callback has handled them.
                        if (cb != null) {
                            cb.onError(e);
                        }

                    }
                },
            Param.ofType1("aid", PushConfig.AID),
            Param.ofType1("cid", PushManager.getDeviceToken()),
            Param.ofType1("mainSwitch", mainValue),
            Param.ofType1("bookUpdateSwitch", bookUpdateValue),
            Param.ofType1("recommendSwitch", recommendValue),
            Param.ofType1("activitySwitch", activityValue));
    }

    /**
     * 单本书推送开关状态回调
     */
    public interface OnSwitchQueryListener {

        /**
         * Receives the per-book switch state: the queried value from checkBookPush, or the
         * requested value after setBookPushSwitch succeeds.
         */
        void onSuccess(boolean enabled);
    }

    /**
     * 获取当前推送开关状态
     */
    public interface OnPushSwitchListener {

        /**
         * Receives all four server switches from one response. Missing values arrive as false.
         */
        void onSwitches(boolean main, boolean update, boolean recommend, boolean activity);

        void onFail(int code);
    }
}
