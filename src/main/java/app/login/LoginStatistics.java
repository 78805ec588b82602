package app.login;

import analytics.AnalyticsHelper;

/**
 * 登录页面统计
 *
 */
public class LoginStatistics {

    /**
     * 登录页点击统计
     */
    public static void trackButtonClick(String buttonName) {
        // Sent with track, not trackAndFlush, unlike the login result events.
        AnalyticsHelper.track("login_buttonClick",
                "buttonName", buttonName);
    }

    /**
     * 登录失败
     */
    public static void trackLoginFailed(String loginMethod, int code, String error) {
        // failReason joins code and message with a dash: code 500 and message "timeout" give
        // "500-timeout".
        AnalyticsHelper.trackAndFlush("login_result",
                "loginMethod", loginMethod,
                "isSuccess", false,
                "failReason", code + "-" + error);
    }

    /**
     * 登录成功
     */
    public static void trackLoginSuccess(String loginMethod) {
        // Shares the login_result event name with failures; isSuccess tells them apart, and no
        // failReason is sent.
        AnalyticsHelper.trackAndFlush("login_result",
                "loginMethod", loginMethod,
                "isSuccess", true);
    }

    /**
     * 登录页面展示
     */
    public static void trackLoginPageShow() {
        // Uses trackWithoutPage with a fixed page name.
        AnalyticsHelper.trackWithoutPage("login_show",
                "curPageName", "一键登录页");
    }


}
