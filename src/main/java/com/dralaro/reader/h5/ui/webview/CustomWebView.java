/*
 * Extends the platform WebView with the loading rules this app's pages use: each load path passes
 * through cache-mode selection, URL signing via SignedNetHelper and a trust check that adds or
 * removes the JS bridge. initClients must run before loading; it applies the settings, creates the
 * bridge and installs clients that turn page callbacks into numbered events on one
 * WebViewCallback. Navigation requests go through handleUrl to an OnUrlOverrideListener such as
 * the owning WebFragment. State shared by the callbacks (pendingLoads, hasError, navigatedOut,
 * clearHistoryPending, customTitle) decides whether a finished page is reported as success or
 * error and whether history is cleared.
 */
package com.dralaro.reader.h5.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralaro.reader.h5.ui.fragment.WebFragment;
import com.dralaro.utils.DeviceUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ReflectUtil;
import com.dralaro.utils.StringUtil;

import java.util.List;

import app.api.ApiEndpoints;
import app.api.AppPaths;
import app.bridge.JsBridge;
import app.bridge.WebViewCallback;
import app.net.SignedNetHelper;
import app.ui.DeviceUtil2;
import util.ExternalUrlHelper;
import android.widget.Scroller;

public class CustomWebView extends WebView {
    public static final String KEY_JS_BRIDGE_NAME = "DralaRoReaderJS";
    public static final String KEY_TITLE = "bknTitle";
    /**
     * Title override taken from the bknTitle query parameter of the last loadUrl; when set it
     * replaces the page's own title in title events. loadUrl without the parameter and handleUrl
     * reset it.
     */
    public String customTitle;

    public OnScrollListener scrollListener;
    public OnUrlOverrideListener urlListener;

    public WebViewCallback listener;
    /**
     * Count of page loads started but not yet finished. onPageStarted increments it;
     * onPageFinished, shouldOverrideUrlLoading and, on SDK 23, onReceivedError decrement it.
     * onPageStarted clamps a negative value back to 0 before counting.
     */
    public int pendingLoads;
    /**
     * Set by onReceivedError and reset by each load, reload and initClients; it makes the next
     * finish report an error and blanks received titles.
     */
    public boolean hasError;
    public JsBridge jsBridge;
    public boolean jsBridgeEnabled = true;
    // 当前页面地址，JS接口只向信任域名的页面交出账号和剪贴板数据
    public volatile String pageUrl;
    /**
     * Set by markClearHistory; onPageFinished clears history once, 500 ms after the page finishes,
     * then resets it.
     */
    public boolean clearHistoryPending;
    /**
     * Set when a navigation starts from outside the page and reset once a non-empty title arrives;
     * WebFragment reads it to let link taps pass through in between.
     */
    public boolean navigatedOut;
    public WebFragment ownerFragment = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                event.getY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Reports the touch's y position in view coordinates, not a scroll offset, with x
                // fixed at 0; the event still goes to the WebView afterwards.
                if (scrollListener != null) {
                    scrollListener.onScrollChanged(0, (int) (event.getY() - 0));
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnUrlOverrideListener {
        boolean shouldOverrideUrl(CustomWebView webview, String url);
    }

    public interface OnScrollListener {
        void onScrollChanged(int x, int y);
    }

    public void setOwnerFragment(WebFragment fragment) {
        this.ownerFragment = fragment;
    }

    public WebFragment getOwnerFragment() {
        return ownerFragment;
    }

    public OnScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public boolean pullEnabled = true;

    public boolean isPullEnabled() {
        return pullEnabled;
    }

    public void setPullEnabled(boolean pullEnabled) {
        this.pullEnabled = pullEnabled;
    }

    public boolean historyOnLoad = false;
    /**
     * Body of the last postUrl; once set, reload re-posts it instead of reloading, and in this
     * class only postUrl assigns it.
     */
    public byte[] postData;
    /**
     * Stored mode code, applied to the settings only when loadUrl or loadUrlIfChanged runs.
     */
    public int cacheMode;

    /**
     * The codes match the WebSettings constants. -1 (LOAD_DEFAULT) and any unknown value pick
     * cache-else-network when NetUtil reports no usable network, and the default mode otherwise; 1
     * prefers the cache and 2 bypasses it. A failure to apply is logged and ignored.
     */
    private void applyCacheMode() {
        int mode = WebSettings.LOAD_DEFAULT;
        switch (cacheMode) {
            default:
            case -1:
                if (NetUtil.isInvalid()) {
                    // 无网络，强制使用cache
                    mode = WebSettings.LOAD_CACHE_ELSE_NETWORK;

                } else {
                    // 否则根据cache-control判断是否从网络上取数据
                    mode = WebSettings.LOAD_DEFAULT;
                }
                break;

            case 1:
                // 优先使用缓存
                mode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
                break;
            case 2:
                // 不从缓存加载
                mode = WebSettings.LOAD_NO_CACHE;
                break;
        }
        try {
            getSettings().setCacheMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCacheMode(int mode) {
        this.cacheMode = mode;
    }

    public CustomWebView(Context context) {
        super(context);
    }

    public void markClearHistory() {
        this.clearHistoryPending = true;
    }

    public boolean hasNavigatedOut() {
        return navigatedOut;
    }

    public void markNavigatedOut() {
        this.navigatedOut = true;
    }

    public boolean isJsBridgeEnabled() {
        return jsBridgeEnabled;
    }

    public CustomWebView(Context context, boolean jsBridgeEnabled) {
        super(context);
        this.jsBridgeEnabled = jsBridgeEnabled;
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        try {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeFromScrollContainers();
    }

    @Override
    public void loadUrl(String url) {
        try {
            // Empty URLs are ignored. The bknTitle parameter is read from the URL as given, before
            // buildUrl rewrites it, and the bridge check then runs on the rewritten URL; any
            // throwable is logged and the load is dropped.
            if (StringUtil.isEmpty(url)) {
                return;
            }

            applyCacheMode();

            if (url.contains(KEY_TITLE)) {
                Uri uri = Uri.parse(url);
                customTitle = uri.getQueryParameter(KEY_TITLE);
            } else {
                customTitle = null;
            }
            url = SignedNetHelper.getInstance().buildUrl(url);
            removeBridgeIfUntrusted(url);
            hasError = false;
            super.loadUrl(url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void removeBridgeIfUntrusted(String url) {
        // 非信任域名不暴露JS接口，回到信任域名时重新加上
        pageUrl = url;
        // pageUrl is recorded first in every case. An http URL (per DeviceUtil2.isHttpUrl) outside
        // the trusted set loses the bridge, and a trusted URL gets it back if this view was built
        // with the bridge enabled. Anything else, such as an empty or non-http untrusted URL,
        // leaves the current state.
        if (!TextUtils.isEmpty(url) && DeviceUtil2.isHttpUrl(url) && !ApiEndpoints.isTrustedUrl(url)) {
            removeJavascriptInterface(KEY_JS_BRIDGE_NAME);
        } else if (jsBridgeEnabled && ApiEndpoints.isTrustedUrl(url)) {
            addJavascriptInterface(jsBridge, KEY_JS_BRIDGE_NAME);
        }
    }

    /**
     * 仅当地址与当前页面不同时才加载
     */
    public void loadUrlIfChanged(String url) {
        try {
            if (StringUtil.isEmpty(url)) {
                return;
            }
            hasError = false;

            applyCacheMode();

            // The comparison uses the rewritten URL, so an input that buildUrl turns into the
            // current original URL is skipped; unlike loadUrl, customTitle is left unchanged.
            url = SignedNetHelper.getInstance().buildUrl(url);

            if (url.equals(getOriginalUrl())) {
                return;
            }

            removeBridgeIfUntrusted(url);
            super.loadUrl(url);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    public boolean handleUrl(WebView view, String url) {
        // Returns true to block the WebView's own load. A URL with outsideBKN=true that
        // ExternalUrlHelper accepts is consumed with no further action here. Otherwise the
        // override listener decides; only if it declines is the bridge rechecked, the custom title
        // dropped and event 8 sent with the URL.
        try {
            if (!TextUtils.isEmpty(url) && Uri.parse(url).getBooleanQueryParameter("outsideBKN", false) && ExternalUrlHelper.isOutsideUrl(url)) {
                return true;
            }
        } catch (Exception e) {
        }

        if (urlListener != null && urlListener.shouldOverrideUrl(this, url)) {
            return true;
        }
        removeBridgeIfUntrusted(url);
        customTitle = null;
        // listener is set by initClients, which must have run before any navigation reaches here.
        listener.onEvent(this, 8, url);
        return false;
    }

    public void initClients(WebViewCallback listener) {
        this.listener = listener;
        // State is reset and settings applied before the clients are installed;
        // setCacheMode(LOAD_DEFAULT) stores -1, the network-dependent case of applyCacheMode.
        pendingLoads = 0;
        hasError = false;
        configureSettings();
        setCacheMode(WebSettings.LOAD_DEFAULT);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                listener.onEvent(CustomWebView.this, 2, url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView webview, String url) {
                String newTitle = webview.getTitle();

                // Finishes of about:blank are ignored entirely, and a page titled about:blank
                // without an error is skipped before pendingLoads is decremented.
                if (!"about:blank".equals(url)) {
                    if ("about:blank".equals(newTitle) && !hasError) {
                        return;
                    }

                    if (!TextUtils.isEmpty(newTitle)) {
                        navigatedOut = false;
                    }

                    listener.onEvent(CustomWebView.this, 4, customTitle != null ? customTitle : newTitle);
                    pendingLoads--;

                    // Error is reported only once the last pending load has finished, or when the
                    // network is unusable. For example, two starts give pendingLoads 2; after an
                    // error the first finish leaves 1 and reports event 3, and the second reaches
                    // 0 and reports event 0 with -1.
                    if ((hasError && pendingLoads <= 0) || NetUtil.isInvalid()) {
                        listener.onEvent(CustomWebView.this, 0, -1);
                    } else {
                        listener.onEvent(CustomWebView.this, 3, url);
                    }
                    super.onPageFinished(webview, url);
                    // The clear runs 500 ms later through the view's handler, or at once when the
                    // view has no handler.
                    if (clearHistoryPending) {
                        Handler handler = getHandler();
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        clearHistory();
                                    } catch (Throwable t) {}
                                }
                            }, 500);
                        } else {
                            clearHistory();
                        }
                        clearHistoryPending = false;
                    }
                }
            }

            @Override
            public void onPageStarted(WebView webview, String url,
                    Bitmap favicon) {
                // A negative count left by earlier decrements is clamped so each start counts from
                // at least 0; the bridge is rechecked for the URL actually starting.
                if (pendingLoads < 0) {
                    pendingLoads = 0;
                }

                ++pendingLoads;
                removeBridgeIfUntrusted(url);
                listener.onEvent(CustomWebView.this, 1, url);
                super.onPageStarted(webview, url, favicon);
            }

            @Override
            public void onReceivedError(WebView webview, int errorCode,
                    String description, String failingUrl) {
                hasError = true;
                // Only on API level 23 does an error also decrement the pending count.
                if (DeviceUtil.getSDKVersion() == 23) {
                    if (pendingLoads > 0)--pendingLoads;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // An overridden navigation is uncounted here; if the WebView then loads it,
                // onPageStarted counts it again.
                --pendingLoads;

                return handleUrl(webview, url);
            }

        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webview, int newProgress) {
                // Progress is scaled by 5/3 with integer division: raw 60 becomes 100 and raw 100
                // becomes 166, so listeners see 100 or more well before the page finishes.
                newProgress *= 5;
                newProgress /= 3;
                listener.onEvent(CustomWebView.this, 7, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webview, String title) {
                if ("about:blank".equals(title)) {
                    return;
                }
                // A received title counts as arrival on the new page. After an error the title is
                // blanked, which WebFragment ignores, while a set customTitle is sent regardless.
                navigatedOut = false;
                if (hasError) {
                    title = "";
                }
                listener.onEvent(CustomWebView.this, 4, customTitle == null ? title : customTitle);
                super.onReceivedTitle(webview, title);
            }
        });
    }

    @Override
    public void reload() {
        // With a stored POST body, history is cleared and the body is re-posted to the original
        // URL through postUrl, which reruns the bridge check; otherwise the platform reload runs.
        hasError = false;
        if (this.postData != null) {
            clearHistory();
            postUrl(getOriginalUrl(), this.postData);
        } else {
            super.reload();
        }
    }


    @SuppressLint("AddJavascriptInterface")
    public void configureSettings() {
        // Called from initClients. JavaScript and DOM storage are on; saved passwords, form data
        // and file access are off. The app cache is limited to 1024*1024*50 = 52,428,800 bytes in
        // the temp directory.
        final WebSettings settings = getSettings();
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(AppPaths.getTmpDir());
        settings.setAppCacheMaxSize(1024 * 1024 * 50);

        settings.setUseWideViewPort(true);
        //禁止访问本地文件
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        //默认字体为中号
        settings.setTextSize(WebSettings.TextSize.NORMAL);

        // The bridge object is created here, so removeBridgeIfUntrusted can re-add it only after
        // this has run; three named interfaces are removed before the app's own is added when
        // enabled.
        jsBridge = new JsBridge(this);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        if (jsBridgeEnabled) {
            addJavascriptInterface(jsBridge, KEY_JS_BRIDGE_NAME);
        }
    }

    public void setUrlListener(OnUrlOverrideListener listener) {
        this.urlListener = listener;
    }

    public void setImagesEnabled(boolean on) {
        // Images are enabled by turning off network image blocking.
        getSettings().setBlockNetworkImage(!on);
    }

    public Scroller scroller;

    public void smoothScrollToTop() {
        if (scroller == null) {
            scroller = new Scroller(getContext());
        }
        // Animates from the current scroll position to the top. dy is -scrollY, so from y 800 it
        // scrolls by -800 over the Scroller's default duration, stepped by computeScroll.
        scroller.startScroll(getScrollX(), getScrollY(), 0, -getScrollY());
        this.invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame while the Scroller is running, this jumps to its current y with x at 0 and
        // requests another draw.
        if (scroller != null) {
            if (scroller.computeScrollOffset()) {
                scrollTo(0, scroller.getCurrY());
                invalidate();
            }
        }
    }

    @Override
    public String getOriginalUrl() {
        // Failures from the platform call are swallowed and reported as an empty string.
        try {
            return super.getOriginalUrl();
        } catch (Throwable t) {
        }
        return "";
    }

    public boolean goBackIfPossible() {
        // Declines to go back when the network is unusable on devices whose Build.MODEL contains
        // the checked string; otherwise steps back one history entry when possible.
        if (NetUtil.isInvalid() && Build.MODEL.indexOf("vivo") != -1) {
            return false;
        }
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    // 通过反射把自身从 mAttachInfo.mScrollContainers 中移除
    @SuppressWarnings("unchecked")
    public void removeFromScrollContainers() {
        // Reaches into the view's attach info by reflection and removes list entries that are this
        // view; onDetachedFromWindow calls it so the scroll container list stops holding the view.
        // Missing fields end the method quietly, and any throwable is logged.
        try {
            Object mAttachInfo = ReflectUtil.getField(this, "mAttachInfo");
            if (mAttachInfo == null) {
                return;
            }

            List<View> mScrollContainers = (List<View>) ReflectUtil.getField(mAttachInfo, "mScrollContainers");
            if (mScrollContainers == null) {
                return;
            }

            for (int i = 0; i < mScrollContainers.size(); i++) {
                if (mScrollContainers.get(i) == this) {
                    mScrollContainers.remove(i);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void postUrl(String url, byte[] data) {
        // The body is kept so reload can re-post it; the bridge check runs before the request as
        // on the other load paths, but the cache mode is not reapplied.
        this.postData = data;
        removeBridgeIfUntrusted(url);
        super.postUrl(url, data);
    }

}
