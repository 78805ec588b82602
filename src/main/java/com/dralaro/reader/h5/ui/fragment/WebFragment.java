/*
 * Hosts a CustomWebView inside a BasePageView and runs it as a full-screen page. onCreateView
 * reads the URL and options from the arguments, falling back to the URL's own query parameters,
 * then builds the views. It wires this fragment as the URL-override listener and webViewListener
 * as the event callback, and loads the page at once or on first resume. Navigation requests from
 * the page come back through shouldOverrideUrl, which routes app links, opens new fragments or
 * lets the WebView load. Load events drive the title bar, the pull and error state and a one-shot
 * history clear flagged by clearHistoryPending, then go on to any external listener.
 */
package com.dralaro.reader.h5.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.h5.ui.webview.CustomWebView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.StringUtil;
import com.brinotro.reader.R;

import app.bridge.WebViewCallback;
import app.permission.AppRouter;
import app.permission.ToastUtil;

/**
 * H5页
 */
public class WebFragment extends BaseFragment implements CustomWebView.OnUrlOverrideListener {
    public static final String KEY_SHOW_TITLE = "isShowTitle";         // Boolean型，是否显示标题
    public static final String KEY_ENABLE_PULL = "isEnablePull";       // Boolean型，是否支持下拉刷新
    public static final String KEY_IS_LOAD = "isload";
    public static final String KEY_POST_DATA = "postData";
    public static final String KEY_LOAD_DATA_ON_VISIBLE = "loadDataOnVisible"; // Boolean型，是否在可见时加载数据
    public CustomWebView webView;
    public String url;
    public BasePageView pageView;
    public boolean showTitle = true;
    public WebViewCallback listener;
    public String currentUrl;
    /**
     * Set by every explicit load or refresh; the next finish or error event from the WebView
     * consumes it and clears the back history once, so Back then leaves the fragment instead of
     * returning to the page shown before the load.
     */
    public boolean clearHistoryPending;
    public boolean isLoad;
    /**
     * Set once the initial URL has been loaded through loadUrlIfNotEmpty or loadUrlWithPostData;
     * onResume checks it so a deferred load runs only once.
     */
    public boolean urlLoaded = false;
    /**
     * Read in onAttach; when true, onCreateView skips the load and onResume performs it instead.
     */
    public boolean loadDataOnVisible;
    public boolean resumed = false;
    public boolean firstLoad = true;
    public String postData;

    @Override
    public void goBack() {
        // Hands back navigation to the activity rather than to the WebView history.
        getActivity().onBackPressed();
    }

    /**
     * Closes this page only if it is blank, without treating the "can't open" title as a failure.
     */
    public void finishIfBlank() {
        finishIfBlankOrError(false);
    }

    public void finishIfBlankOrError(final boolean checkErrorHtml) {
        if (webView == null) {
            return;
        }
        // The last test covers a title equal to the original URL minus its scheme: it finds the
        // first "//" and compares the title with everything after it. For example, with "//" at
        // index 6 the title is compared with the substring from index 8; an original URL without
        // "//" at an index above 0 skips this test.
        String title = webView.getTitle();
        // 标题为空、空白页、错误页，或等于去掉协议头的原始url时，视为打开失败
        if (TextUtils.isEmpty(title)
                || TextUtils.equals("about:blank", title)
                || (checkErrorHtml && TextUtils.equals(ResourceUtil.getString(R.string.web_cant_open), title))
                || (webView.getOriginalUrl().indexOf("//") > 0 && title.equals(webView.getOriginalUrl().substring(webView.getOriginalUrl().indexOf("//") + 2)))
        ) {
            // The check runs at once but the close is posted 300 ms later on the toast handler; it
            // first tries onBackPress (refresh cancel or WebView history) and finishes without
            // animation only if that did not consume it.
            ToastUtil.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!onBackPress()) {
                        finishWithoutAnimation();
                    }
                }
            }, 300);
        }
    }

    public BasePageView getPageView() {
        return pageView;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public CustomWebView getWebView() {
        return webView;
    }

    /**
     * Shared by the public load paths: it records the URL, flags the one-shot history clear and
     * marks the view as navigated out, so shouldOverrideUrl lets link taps through until a title
     * arrives. A non-empty postData turns the request into a POST of its bytes in the platform
     * default charset.
     */
    public void loadUrl(final String url) {
        this.currentUrl = url;
        clearHistoryPending = true;
        webView.markNavigatedOut();
        if (!TextUtils.isEmpty(postData)) {
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    public void loadUrlIfNotEmpty(String url) {
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
            urlLoaded = true;
        }
    }

    /**
     * The position argument is ignored; this behaves exactly like loadUrl.
     */
    public void loadUrlAt(final String url, int position) {
        loadUrl(url);
    }

    @Override
    public boolean shouldOverrideUrl(CustomWebView view, String url) {
        // Returning true consumes the navigation; false lets the WebView load it. In order: an
        // empty URL loads normally, the app-internal scheme is routed, bridge-less views open
        // links in new fragments, then tapped links get hit-test based handling.
        if (StringUtil.isEmpty(url)) {
            return false;
        }

        // 应用内部跳转
        if (url.startsWith("dralaro://native/")) {
            // The URL is consumed even when the router cannot handle it; only a successful jump
            // closes a blank page left behind.
            if (AppRouter.jump(url)) {
                finishIfBlank();
            }
            return true;
        }

        try {
            // A view created without the JS bridge never navigates in place: each link becomes a
            // new WebFragment, whose own view is built with the bridge enabled.
            if (!view.isJsBridgeEnabled()) {
                startFragment(newInstanceWithUrl(url));
                return true;
            }
        } catch (Exception e) {
        }

        // Only flags the view; the actual clear happens in CustomWebView.onPageFinished after the
        // page loads.
        if (url.contains("clearhistory=1")) {
            view.markClearHistory();
        }
        // Any throwable from the hit test is swallowed, and a null result lets the WebView load
        // the URL itself.
        WebView.HitTestResult result = null;
        try {
            result = view.getHitTestResult();
        } catch (Throwable e) {
        }
        if (result == null) {
            return false;
        }
        int type = result.getType();

        String source = null;

        // Only navigations whose last hit test was a link, image or unknown target get the
        // handling below; any other type returns false so the WebView loads normally.
        boolean urlFromWeb = (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.UNKNOWN_TYPE
                || type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);

        if (!urlFromWeb) {
            return false;
        }

        // url was checked non-empty at the top, so source is url here.
        source = TextUtils.isEmpty(url) ? view.getHitTestResult().getExtra() : url;

        if (!TextUtils.isEmpty(source)) {
            // After a navigation has started and before its title arrives (CustomWebView resets
            // navigatedOut then), further link taps load without interception.
            if (view.hasNavigatedOut()) {
                return false;
            }

            // 链接指向当前页面
            if (source.equals(view.getUrl())) {
                // A link to the page already shown is reloaded through CustomWebView.loadUrl,
                // which reapplies the cache mode, signing and the bridge check.
                view.loadUrl(url);
                return true;
            } else {
                // A launch=newpage marker opens the link in a fresh fragment instead of this one.
                if (source.contains("launch=newpage")) {
                    startFragment(newInstanceWithUrl(source));
                    return true;
                }

                // Any other link loads here; marking navigated-out makes later taps pass straight
                // through until the new page reports a title.
                view.markNavigatedOut();
            }
        }
        return false;
    }


    /**
     * Like loadUrl, but it requires a non-empty URL and sets urlLoaded; with empty postData it
     * falls back to a plain GET via loadUrlIfNotEmpty.
     */
    public void loadUrlWithPostData(String url, String postData) {
        if (TextUtils.isEmpty(postData)) {
            loadUrlIfNotEmpty(url);
        } else {
            if (!TextUtils.isEmpty(url)) {
                this.currentUrl = url;
                clearHistoryPending = true;
                webView.markNavigatedOut();
                webView.postUrl(url, postData.getBytes());
                urlLoaded = true;
            }
        }
    }

    public void reloadIfNeeded() {
        // Reloads only when the WebView's parent holds more than two children; a view with no
        // parent is left alone.
        ViewGroup vg = (ViewGroup) webView.getParent();
        if (vg != null && vg.getChildCount() > 2) {
            webView.reload();
        }
    }

    /**
     * Loads without touching currentUrl, history clearing or navigated-out state, and updates url,
     * which is also the key returned by getKey.
     */
    public void loadUrlDirectly(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            webView.loadUrl(url);
        }
    }

    public void setPullEnabled(boolean enable) {
        pageView.setLoadMoreEnabled(enable);
    }

    @Override
    public boolean enableGesture() {
        return super.enableGesture();
    }

    /**
     * Titles are dropped when the title bar is hidden, the title is empty, equals the "can't open"
     * string or starts with any of the three network-problem strings, so those never replace the
     * current title.
     */
    public void onTitleReceived(String title) {
        if (showTitle && !TextUtils.isEmpty(title) && !title.equals(ResourceUtil.getString(R.string.web_cant_open))) {
            // 网络问题
            if (title.startsWith(ResourceUtil.getString(R.string.net_congestion))
                    || title.startsWith(ResourceUtil.getString(R.string.net_bad))
                    || title.startsWith(ResourceUtil.getString(R.string.net_error))) {
                return;
            }
            titleBar.setTitle(title);
        }
    }

    /**
     * Always returns false; stopping and clearing the empty state are best effort, with exceptions
     * swallowed.
     */
    private boolean stopLoadingView() {
        if (webView == null) {
            return false;
        }

        try {
            webView.stopLoading();
            pageView.setEmptyState(false);
        } catch (Exception e) {
        }
        return false;
    }

    public void setListener(WebViewCallback listener) {
        this.listener = listener;
    }

    @Override
    public String getKey() {
        return url;
    }

    /**
     * true shows the error state and false clears the empty state; called from the load events in
     * webViewListener.
     */
    private void updatePullState(boolean enable) {
        if (firstLoad) {
            firstLoad = false;
        }

        if (enable) {
            pageView.showError();
        } else {
            pageView.setEmptyState(false);
        }
    }

    /**
     * After the new fragment is pushed, this page closes itself if it was left blank.
     */
    public void startFragment(BaseFragment fragment) {
        getFragmentManagerWrapper().startFragment(fragment);
        finishIfBlank();
    }

    private void loadUrlInternal(String url) {
        this.currentUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public static WebFragment newInstance(Bundle args) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The URL goes under "BUNDLE_KEY_URL", the key onCreateView reads; all other options take
     * their defaults or the URL's query parameters.
     */
    public static WebFragment newInstanceWithUrl(String url) {
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_KEY_URL", url);
        return newInstance(arg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        return super.handleMessage(msg);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreateView, which needs loadDataOnVisible to decide whether to load
        // immediately.
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadDataOnVisible = bundle.getBoolean(KEY_LOAD_DATA_ON_VISIBLE, false);
        }
    }

    @Override
    public boolean onBackPress() {
        // Refresh and history handling apply only while the WebView's pull flag is set; otherwise
        // the press is left to the caller.
        if (webView.isPullEnabled()) {
            // An in-progress refresh is cancelled first, consuming the press without navigating.
            if (pageView.isRefreshing()) {
                pageView.setEmptyState(false);
                return true;
            }

            if (webView.goBackIfPossible()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean pullEnabled = true;

        // Explicit arguments take precedence; isShowTitle and isEnablePull each fall back to the
        // same-named URL query parameter only when the argument is absent. For example, no
        // isShowTitle argument and a URL with isShowTitle=false hides the title.
        Bundle arg = getArguments();
        if (arg != null) {
            url = arg.getString("BUNDLE_KEY_URL");
            showTitle = arg.getBoolean(KEY_SHOW_TITLE, true);
            pullEnabled = arg.getBoolean(KEY_ENABLE_PULL, true); //是否支持下拉刷新
            this.isLoad = arg.getBoolean(KEY_IS_LOAD, true);
            postData = arg.getString(KEY_POST_DATA);
        }

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (arg == null || !arg.containsKey(KEY_SHOW_TITLE)) {
                showTitle = uri.getBooleanQueryParameter(KEY_SHOW_TITLE, true);
            }

            if (arg == null || !arg.containsKey(KEY_ENABLE_PULL)) {
                pullEnabled = uri.getBooleanQueryParameter(KEY_ENABLE_PULL, true);
            }
        }

        // Order matters: pageView needs showTitle and pullEnabled at construction, and initClients
        // creates the JS bridge and sets the event callback before any load below runs the bridge
        // check or fires events.
        webView = new CustomWebView(getContext(), true);
        pageView = new BasePageView(getContext(), isStatusBarImmersive(), showTitle, webView, false, pullEnabled);
        pageView.setRefreshListener(refreshListener);
        webView.setUrlListener(this);

        webView.initClients(this.webViewListener);

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setImagesEnabled(true);
        webView.setOwnerFragment(this);

        // onSaveInstanceState always stores true, so a recreated fragment loads even if its
        // arguments said isload=false.
        if (savedInstanceState != null) {
            isLoad = savedInstanceState.getBoolean(KEY_IS_LOAD, isLoad);
        }

        // With loadDataOnVisible set, the load is left for onResume.
        if (isLoad && !loadDataOnVisible) {
            if (!TextUtils.isEmpty(postData)) {
                loadUrlWithPostData(url, postData);
            } else {
                loadUrlIfNotEmpty(url);
            }
        }

        return pageView;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
        }
        // Each teardown step catches its own failures so the rest still runs.
        stopLoadingView();

        try {
            // The view is removed from its parent before destroy is called on it.
            ViewParent vp = webView.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(webView);
            }

            webView.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        getFragmentManagerWrapper().setStatusBarMode(this, true);
        resumed = true;

        // Deferred loading: reloadIfNeeded may refresh a view already in a populated parent, then
        // the initial URL loads on the first resume only, guarded by urlLoaded.
        if (loadDataOnVisible) {
            reloadIfNeeded();
            if (!urlLoaded) {
                loadUrlIfNotEmpty(url);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_LOAD, true);
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    public int getInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public String getPageName() {
        return "H5页";
    }

    @Override
    public boolean hasWebView() {
        return true;
    }

    /**
     * Pull-to-refresh re-requests the WebView's original URL rather than currentUrl, as a POST
     * again when postData is set. It flags a history clear for the next finish or error event; an
     * empty original URL does nothing.
     */
    public BasePageView.OnRefreshListener refreshListener = new BasePageView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            clearHistoryPending = true;
            String url = webView.getOriginalUrl();

            if (!TextUtils.isEmpty(url)) {
                webView.stopLoading();

                // When the original URL contains this data-URL marker, the WebView's own reload is
                // used instead of loading that string.
                if (url.contains("data:text/html,chromewebdata")) {
                    webView.reload();
                } else {
                    if (!TextUtils.isEmpty(postData)) {
                        webView.postUrl(url, postData.getBytes());
                    } else {
                        webView.loadUrl(url);
                    }
                }
            }
        }
    };

    /**
     * Receives every event from CustomWebView and handles the progress, title, error and finish
     * codes noted below. Each event, handled or not, then goes to the external listener if one is
     * set.
     */
    public final WebViewCallback webViewListener = new WebViewCallback() {
        @Override
        public void onEvent(CustomWebView view, int event, Object data) {
            switch (event) {
                case 7: { // 加载进度
                    int progress = (Integer) data;
                    // Reaching 100 clears the empty state early if the loading view is still
                    // shown; CustomWebView scales raw progress by 5/3, so this happens at about
                    // raw 60.
                    if (progress >= 100) {
                        if (getPageView().getCompositeView().isLoadingShown()) {
                            updatePullState(false);
                        }
                    }
                    break;
                }
                case 4: { // 标题
                    onTitleReceived((String) data);
                    break;
                }
                case 0: { // 加载出错
                    // Error and finish both consume the one-shot history clear, so the freshly
                    // loaded page becomes the first history entry.
                    if (clearHistoryPending) {
                        clearHistoryPending = false;
                        try {
                            webView.clearHistory();
                        } catch (Throwable t) {
                        }
                    }

                    updatePullState(true);
                    break;
                }

                case 3: { // 加载完成
                    if (clearHistoryPending) {
                        clearHistoryPending = false;
                        try {
                            webView.clearHistory();
                        } catch (Throwable t) {
                        }
                    }

                    updatePullState(false);
                    break;
                }
            }
            if (listener != null) {
                listener.onEvent(view, event, data);
            }
        }
    };
}
