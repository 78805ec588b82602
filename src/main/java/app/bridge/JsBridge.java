/*
 * Exposes two methods to page JavaScript through the WebView's JavaScript interface: b runs a
 * named command with a string argument, and c answers a named query with a string. Both match the
 * exact command name with TextUtils.equals, and an unknown name falls through, so b does nothing
 * and c returns an empty string. The user's VIP info and the clipboard text are handed out only
 * when the WebView's current pageUrl passes ApiEndpoints.isTrustedUrl. Because the bound webView
 * is read at call time, the page loaded at the moment of each query decides what it returns.
 */
package app.bridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.h5.ui.webview.CustomWebView;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.bookshelf.sync.BookShelfManager;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.sdk.AppInfo;
import com.dralaro.utils.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 和 Java 相互调用对象
 */
public class JsBridge {
    /**
     * c expects this to be non-null for the getUserToken and getClipboardText queries, while b
     * checks it before use.
     */
    public CustomWebView webView;

    public JsBridge(CustomWebView webView) {
        this.webView = webView;
    }

    /**
     * 处理js指令。js调用java
     *
     * @param name  处理指令名称
     * @param value 处理指令内容
     */
    @JavascriptInterface
    public void b(String name, String value) {
        // Any exception from a handler, such as a failure while routing or parsing, is caught and
        // printed here so it does not leave this method.
        try {
            if (TextUtils.equals(name, "showToast")) {
                ToastUtil.showToast(value);
            } else if (TextUtils.equals(name, "enablePageScrollOnTouch")) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // value, including null, turns the option off.
                ToastUtil.setPageScrollOnTouch(Boolean.parseBoolean(value));
            } else if (TextUtils.equals(name, "enablePageGesture")) {
                // Only the topmost fragment is affected, and the command is ignored when there is
                // none.
                AbsBaseFragment cur = ToastUtil.getTopFragment();
                if (cur != null) {
                    cur.getFragmentManagerWrapper().setGestureEnable(Boolean.parseBoolean(value));
                }
            } else if (TextUtils.equals(name, "setClipboardText")) {
                DeviceUtil.copyToClipboard(value);
            } else if (TextUtils.equals(name, "jumpPage")) {
                AppRouter.jump(value);
            } else if (TextUtils.equals(name, "setEnableRefresh")) {
                // 设置是否可刷新数据
                if (webView != null && webView.getOwnerFragment() != null) {
                    // The command is skipped when the view has no owner fragment.
                    webView.getOwnerFragment().setPullEnabled(Boolean.parseBoolean(value));
                }
            } else if (TextUtils.equals(name, "addToBookShelf")) {
                addBookToShelf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询webview相关信息。java主动给js传参
     *
     * @param name 查询名称
     * @param extra 附加字段
     *
     * @return 查询的相关数据
     */
    @JavascriptInterface
    public String c(String name, String extra) {
        if (TextUtils.equals(name, "getUserName")) {
            return VipUtil.getUserName();
        } else if (TextUtils.equals(name, "getDeviceId")) {
            return AppInfo.getDeviceId();
        } else if (TextUtils.equals(name, "getUserToken")) {
            // The VIP info JSON is returned only when the current page URL is trusted; otherwise
            // the result is an empty string, the same as for an unknown name.
            return ApiEndpoints.isTrustedUrl(webView.pageUrl) ? VipUtil.getVipInfoJson() : "";
        } else if (TextUtils.equals(name, "getChannelId")) {
            return AppInfo.getChannel();
        } else if (TextUtils.equals(name, "getAppVersion")) {
            return AppInfo.getAppId();
        } else if (TextUtils.equals(name, "getPhoneModel")) {
            return AppInfo.getEncodedDeviceModel();
        } else if (TextUtils.equals(name, "getOaid")) {
            return AppInfo.getSessionId();
        } else if (TextUtils.equals(name, "getClipboardText")) {
            // Clipboard reads pass through the same trusted-URL check; an untrusted page and a
            // null clipboard result both yield "".
            CharSequence text = ApiEndpoints.isTrustedUrl(webView.pageUrl) ? DeviceUtil.getClipboardText() : null;
            return text == null ? "" : text.toString();
        }
        return "";
    }

    /**
     * 向书架添加书籍
     */
    private void addBookToShelf(String value) {
        // The value must be a JSON object, and malformed JSON is printed with nothing added.
        // Missing keys take the opt defaults: bookId 0, name and coverUrl "", isShowToast false,
        // and resourceType 1. For example, {"bookId":12,"name":"A"} becomes addBookQuick(12, "A",
        // "", false, 1).
        try {
            JSONObject json = new JSONObject(value);
            int bookId = json.optInt("bookId");
            String bookName = json.optString("name");
            String bookCoverUrl = json.optString("coverUrl");
            boolean showToast = json.optBoolean("isShowToast");
            int resourceType = json.optInt("resourceType", 1);
            BookShelfManager.addBookQuick(bookId, bookName, bookCoverUrl, showToast, resourceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
