/*
 * Configures the shared request helper. It supplies the common parameters added to requests,
 * several fixed lists of parameter names, the native client signature, and the error and progress
 * texts. buildUrl passes a URL to the base builder only when ApiEndpoints.isTrustedUrl accepts it
 * and it has no device parameter. interceptError handles authorization, ban and signature-failure
 * codes by clearing cached account data and opening login on the UI thread, then returns the base
 * result. errorMessage, handingMessage, signKeys and signFailCount are instance state, shared by
 * every caller that goes through INSTANCE.
 */
package app.net;

import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.dralaro.jni.JNIUtil;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.Util;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.config.DeviceInfo2;
import app.login.LoginChecker;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.sdk.AppInfo;
import net.ellazo.Param;

/**
 * 签名网络请求帮助类
 */
public class SignedNetHelper extends AbsNetHelper {

    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first initialized, and JVM class
     * initialization runs only once, even if the first calls happen at the same time.
     */
    public static final class InstanceHolder {
        public static final SignedNetHelper INSTANCE = new SignedNetHelper();

        public static SignedNetHelper getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Sends info and error output to LogUtil under the given tag.
     */
    public AbsNetHelper.NetLogger logger = new AbsNetHelper.NetLogger() {
        @Override
        public void logInfo(String tag, String msg) {
            LogUtil.i(tag, msg);
        }

        @Override
        public void logError(String tag, String msg) {
            LogUtil.e(tag, msg);
        }
    };

    public String errorMessage;
    public String handingMessage;

    /**
     * Same as buildErrorMessageWithNetTip with no custom offline text, so offline failures use the
     * generic network error string.
     */
    public static String buildErrorMessage(String message, int code, String detail) {
        return buildErrorMessageWithNetTip(message, null, code, detail);
    }

    /**
     * When the network is invalid, the message is replaced by netErrorMessage or by the generic
     * network string. An empty message then falls back to the retry string. Otherwise the code and
     * detail are appended in full-width parentheses: code 500 with detail timeout gives
     * message（500, timeout）, code 500 with empty detail gives message（500）, and code 0 with detail
     * x gives message（x）.
     */
    public static String buildErrorMessageWithNetTip(String message, String netErrorMessage, int code, String detail) {
        boolean netInvalid = NetUtil.isInvalid();
        if (netInvalid) {
            if (TextUtils.isEmpty(netErrorMessage)) {
                message = ResourceUtil.getString(R.string.common_net_error);
            } else {
                message = netErrorMessage;
            }
        }
        if (TextUtils.isEmpty(message)) {
            message = ResourceUtil.getString(R.string.common_error_page_retry);
        }
        // 无网络时的 -3 错误或没有错误详情时只返回提示文字
        if ((netInvalid && code == -3) || (code == 0 && TextUtils.isEmpty(detail))) {
            return message;
        }
        return message + "（" + (code != 0 ? code : "")
                + (code != 0 && !TextUtils.isEmpty(detail) ? ", " : "") + detail + "）";
    }

    public static SignedNetHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public String getSignParamName() {
        return "sign";
    }

    @Override
    public AbsNetHelper.NetLogger getLogger() {
        return null;
    }

    @Override
    public Param[] getCommonParams() {
        // Eleven slots, all filled below; the timestamp is read on each call, so two calls carry
        // different values.
        Param[] params = new Param[11];
        String username = VipUtil.getUserName();
        // An empty user name goes through createParam and a non-empty one through createUserParam;
        // both are inherited from AbsNetHelper.
        if (TextUtils.isEmpty(username)) {
            params[0] = createParam("username", username);
        } else {
            params[0] = createUserParam("username", username);
        }
        params[1] = Param.ofType1("device", AppInfo.getDeviceId());
        params[2] = Param.ofType1("timestamp", String.valueOf(System.currentTimeMillis()));
        params[3] = Param.ofType1("n1", AppInfo.getChannel());
        params[4] = Param.ofType1("n2", AppInfo.getAppId());
        params[5] = Param.ofType1("n3", AppInfo.getProtocolVersion());
        params[6] = Param.ofType1("n4", AppInfo.getEncodedDeviceModel());
        params[7] = Param.ofType1("token", VipUtil.getVipInfoJson());
        params[8] = Param.ofType1("n5", AppInfo.getSessionId());
        params[9] = Param.ofType1("n6", app.permission.ToastUtil.getStatusText());
        params[10] = Param.ofType1("n7", DeviceInfo2.androidId);
        return params;
    }


    @Override
    public String getNetErrorMessage() {
        // Loads the resource string once and reuses the cached text on later calls; a value
        // assigned to errorMessage beforehand takes its place.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = ResourceUtil.getString(R.string.common_net_error);
        }
        return errorMessage;
    }

    @Override
    public String getProgressDefaultMessage() {
        // Same lazy caching as getNetErrorMessage, for the progress text.
        if (TextUtils.isEmpty(handingMessage)) {
            handingMessage = ResourceUtil.getString(R.string.common_handing);
        }
        return handingMessage;
    }

    /**
     * volatile, so a thread that sees a non-null reference also sees the list fully built in
     * getBaseUrls.
     */
    public volatile List<String> signKeys;

    @Override
    public List<String> getBaseUrls() {
        // Double-checked locking: the list is filled in a local variable and only then published,
        // so no thread reads a half-filled list, and later calls skip the lock. It holds
        // timestamp, sign, username and token.
        if (signKeys == null) {
            synchronized (SignedNetHelper.class) {
                if (signKeys == null) {
                    List<String> keys = new ArrayList<>();
                    keys.add("timestamp");
                    keys.add("sign");
                    keys.add("username");
                    keys.add("token");
                    signKeys = keys;
                }
            }
        }
        return signKeys;
    }

    @Override
    public String buildUrl(String url, Param... params) {
        // 只允许受信任的Host请求签名接口
        if (ApiEndpoints.isTrustedUrl(url) && !url.contains("device=")) {
            return super.buildUrl(url, params);
        }
        return url;
    }

    @Override
    public String clientSign(String data) {
        // Hands the signature to native code through JNIUtil.
        return JNIUtil.sign(data);
    }


    @Override
    public Set<String> getUserSignKeys() {
        // A new set is built on each call; names added twice, such as days, month, gearId and
        // seriesId, appear once because it is a set.
        Set<String> keys = new ArraySet<>();
        keys.add("username");
        keys.add("device");
        keys.add("timestamp");
        keys.add("phone");
        keys.add("pCode");
        keys.add("switchOn");
        keys.add("token");
        keys.add("accessToken");
        keys.add("modelType");
        keys.add("indexType");
        keys.add("page");
        keys.add("size");
        keys.add("frequencyId");
        keys.add("input");
        keys.add("targetName");
        keys.add("talkIds");
        keys.add("title");
        keys.add("content");
        keys.add("positionX");
        keys.add("positionY");
        keys.add("externJson");
        keys.add("channel");
        keys.add("channels");
        keys.add("versionTag");
        keys.add("channelId");
        keys.add("interestKeys");
        keys.add("topicId");
        keys.add("ancestorId");
        keys.add("parentId");
        keys.add("level");
        keys.add("levels");
        keys.add("value");
        keys.add("topReplyId");
        keys.add("replyId");
        keys.add("paragraph");
        keys.add("lastScore");
        keys.add("worldId");
        keys.add("toUsername");
        keys.add("state");
        keys.add("type");
        keys.add("toTalk");
        keys.add("searchStr");
        keys.add("amount");
        keys.add("productId");
        keys.add("gearId");
        keys.add("rechargeType");
        keys.add("orderId");
        keys.add("autoCommit");
        keys.add("bookId");
        keys.add("chapterId");
        keys.add("driverId");
        keys.add("boardLength");
        keys.add("extensionId");
        keys.add("chapterIds");
        keys.add("count");
        keys.add("giftType");
        keys.add("giftValue");
        keys.add("days");
        keys.add("showName");
        keys.add("startChapter");
        keys.add("cId");
        keys.add("transId");
        keys.add("labelIds");
        keys.add("boardId");
        keys.add("boardType");
        keys.add("finishStatus");
        keys.add("wordCount");
        keys.add("sortType");
        keys.add("freeCount");
        keys.add("actorId");
        keys.add("costumeId");
        keys.add("favor");
        keys.add("actorTagId");
        keys.add("md5");
        keys.add("insertId");
        keys.add("keys");
        keys.add("key");
        keys.add("origin");
        keys.add("originId");
        keys.add("originName");
        keys.add("chapterName");
        keys.add("code");
        keys.add("cateId");
        keys.add("month");
        keys.add("talkId");
        keys.add("bookIds");
        keys.add("nick");
        keys.add("preference");
        keys.add("gender");
        keys.add("introduction");
        keys.add("deviceName");
        keys.add("readPosition");
        keys.add("platform");
        keys.add("first");
        keys.add("aid");
        keys.add("cid");
        keys.add("bookUpdateSwitch");
        keys.add("messageReplySwitch");
        keys.add("mainSwitch");
        keys.add("recommendSwitch");
        keys.add("isDefault");
        keys.add("taskId");
        keys.add("cardId");
        keys.add("seriesId");
        keys.add("splashAdsIds");
        keys.add("vipLevel");
        keys.add("paragraphId");
        keys.add("activitySwitch");
        keys.add("days");
        keys.add("day");
        keys.add("num");
        keys.add("month");
        keys.add("gearId");
        keys.add("cardIndex");
        keys.add("giftId");
        keys.add("infoId");
        keys.add("consigneeName");
        keys.add("consigneePhone");
        keys.add("province");
        keys.add("city");
        keys.add("district");
        keys.add("address");
        keys.add("taskType");
        keys.add("seriesId");
        keys.add("times");
        keys.add("inspiritFree");
        keys.add("pkgName");
        return keys;
    }

    @Override
    public String userSign(String data) {
        // Delegates to VipUtil.decryptWithKey with the given data.
        return VipUtil.decryptWithKey(data);
    }

    /**
     * Counts 403 responses seen by interceptError; volatile makes the latest value visible across
     * threads.
     */
    public volatile int signFailCount = 0;

    @Override
    public boolean interceptError(final int code, final String message, boolean traceError) {
        // Handling runs only when traceError is false; every path still returns the base class
        // result, so the actions below only cause side effects.
        if (!traceError) {
            if (code == 401 || code == 410) {
                // Runs through Util.runOnUiThread; codes 401 and 410 differ only in the log text.
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorTip = code == 410 ? "服务端用户不存在" : "服务端未登录";
                        // 游客登录未成功则跳转登录页
                        boolean isExitLogin = VipUtil.isVerified() && !LoginChecker.GuestLoginCallback();
                        if (VipUtil.isVerified()) {
                            LogUtil.i(errorTip + "，取消登录态");
                            VipUtil.clearCache();
                        }
                        if (isExitLogin) {
                            LogUtil.i(errorTip + "，跳转登录页");
                            AppRouter.openLogin();
                        }
                    }
                });
            } else if (code == 80000) {// 账号被封禁
                // Code 80000: when GuestLoginCallback returns false, this shows the server message
                // or the default disabled-account text, clears the cached account and opens login;
                // when it returns true, nothing else happens.
                Util.runOnUiThread(() -> {
                    // 判断是否游客登录成功，未成功则跳转登录页
                    boolean isGuestLoginCallback = LoginChecker.GuestLoginCallback();
                    if (!isGuestLoginCallback) {
                        String error = TextUtils.isEmpty(message) ? ResourceUtil.getString(R.string.account_error_disable) : message;
                        // The toast is queued on ToastUtil's handler rather than shown directly.
                        ToastUtil.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(error);
                            }
                        });
                        VipUtil.clearCache();
                        AppRouter.openLogin();
                    }

                });

            } else if (code == 403) {
                // Post-increment compares the old count, so the first six 403s only count up. The
                // seventh (old value 6) and each later one clear a logged-in account, show the
                // sign-error toast and, if GuestLoginCallback returns false, open login.
                if (signFailCount++ > 5) {
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String username = VipUtil.getUserName();
                            if (!TextUtils.isEmpty(username)) {
                                LogUtil.i("签名失败，清空账号信息");
                                VipUtil.clearCache();
                            }
                            ToastUtil.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(ResourceUtil.getString(R.string.api_error_sign));
                                }
                            });
                            //游客登录未成功则跳转登录页
                            boolean isGuestLoginCallback = LoginChecker.GuestLoginCallback();
                            if (!isGuestLoginCallback) {
                                AppRouter.openLogin();
                            }
                        }
                    });
                }
            }
        }
        return super.interceptError(code, message, traceError);
    }

    @Override
    public void showProgress(String message, Runnable cancelRunnable, boolean canTouchOutside) {
        // Both the progress dialog here and its hiding in onRequestFinished go through ToastUtil.
        app.permission.ToastUtil.showProgressDialog(message, cancelRunnable, canTouchOutside);
    }

    @Override
    public void onRequestFinished() {
        app.permission.ToastUtil.hideLoading();
    }

}
