package app.bridge;

import com.dralaro.reader.h5.ui.webview.CustomWebView;

/**
 * 类说明 : h5 回调事件
 */
public interface WebViewCallback {
    int TYPE_ZERO = 0;
    int TYPE_ONE = 1;
    int TYPE_TWO = 2;
    int TYPE_THREE = 3;
    int TYPE_FOUR = 4;
    int TYPE_SEVEN = 7;
    int TYPE_EIGHT = 8;

    /**
     * WebView 回调事件
     * @param type   事件类型
     * @param object 扩展字段
     */
    void onEvent(CustomWebView webView, int type, Object object);
}
