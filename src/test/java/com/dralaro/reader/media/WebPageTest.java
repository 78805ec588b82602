package com.dralaro.reader.media;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.world.ui.fragment.BookDetailFragment;
import com.dralaro.reader.h5.ui.fragment.WebFragment;
import com.dralaro.reader.h5.ui.webview.CustomWebView;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import account.VipUtil;
import com.dralaro.utils.DeviceUtil;
import app.bookshelf.sync.BookShelfManager;
import app.config.TestConfig;
import app.permission.AppRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WebPageTest {

    private WebFragment openWeb(HomeActivity home, String url) {
        AppRouter.jump(url);
        // the page's loader plays until the WebView reports the page loaded, which Robolectric's WebView never does
        AppTestSupport.frames(() -> AppTestSupport.topFragment(home) instanceof WebFragment, 5000);
        return (WebFragment) AppTestSupport.topFragment(home);
    }

    // web pages: an h5 link opens in the in-app web page, which loads it; the bridge is withheld from an untrusted host
    @Test
    public void h5LinkOpensWebPageWithoutBridgeForUntrustedHost() {
        HomeActivity home = MediaSupport.home();
        String url = TestConfig.getH5BaseUrl() + "activity/index.html";
        WebFragment web = openWeb(home, url);
        String loaded = shadowOf(web.getWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(url));
        assertNull(shadowOf(web.getWebView()).getJavascriptInterface(CustomWebView.KEY_JS_BRIDGE_NAME));
    }

    // JS bridge: the page's commands add a book to the shelf, answer the user name and open a native route
    @Test
    public void jsBridgeAddsToShelfAnswersUserAndJumps() {
        HomeActivity home = MediaSupport.home();
        WebFragment web = openWeb(home, TestConfig.getH5BaseUrl() + "activity/index.html");
        BookShelfManager.deleteBook(1002);
        assertFalse(BookShelfManager.isOnShelf(1002));
        web.getWebView().jsBridge.b("addToBookShelf", "{\"bookId\":1002,\"name\":\"城南旧事录\",\"coverUrl\":\"\",\"isShowToast\":false,\"resourceType\":1}");
        AppTestSupport.idleUntil(() -> BookShelfManager.isOnShelf(1002), 5000);
        assertTrue(BookShelfManager.isOnShelf(1002));

        assertEquals(VipUtil.getUserName(), web.getWebView().jsBridge.c("getUserName", ""));

        web.getWebView().jsBridge.b("jumpPage", "dralaro://native/book/detail?bookId=1002");
        AppTestSupport.frames(() -> AppTestSupport.topFragment(home) instanceof BookDetailFragment
                && MediaSupport.texts(AppTestSupport.topFragment(home).getView()).contains("城南旧事录"), 8000);
        assertTrue(MediaSupport.texts(AppTestSupport.topFragment(home).getView()).contains("城南旧事录"));
    }

    // JS bridge: the account data and the clipboard go to a page of the app's own hosts, not to a third-party page
    @Test
    public void jsBridgeHandsTokenAndClipboardOnlyToOwnHosts() {
        CustomWebView view = openWeb(MediaSupport.home(), TestConfig.getH5BaseUrl() + "activity/index.html").getWebView();
        DeviceUtil.copyToClipboard("834261");
        view.loadUrl("https://h5.reader.example/activity/index.html");
        assertEquals(VipUtil.getVipInfoJson(), view.jsBridge.c("getUserToken", ""));
        assertEquals("834261", view.jsBridge.c("getClipboardText", ""));
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://third.party.example/", null);
        assertEquals("", view.jsBridge.c("getUserToken", ""));
        assertEquals("", view.jsBridge.c("getClipboardText", ""));
    }

    // JS bridge: a page of the app's own hosts, reached by a link or by going back from an untrusted page, has the bridge again
    @Test
    public void trustedPageAfterUntrustedGetsBridgeAgain() {
        CustomWebView view = openWeb(MediaSupport.home(), TestConfig.getH5BaseUrl() + "activity/index.html").getWebView();
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://h5.reader.example/activity/index.html");
        assertNotNull(shadowOf(view).getJavascriptInterface(CustomWebView.KEY_JS_BRIDGE_NAME));
        view.loadUrl(TestConfig.getH5BaseUrl() + "activity/index.html");
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://h5.reader.example/activity/index.html", null);
        assertNotNull(shadowOf(view).getJavascriptInterface(CustomWebView.KEY_JS_BRIDGE_NAME));
    }
}
