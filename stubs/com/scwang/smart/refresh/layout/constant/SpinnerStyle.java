// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout); every served version is built on
// the support library, which this AndroidX build cannot load: how a header moves while the layout is pulled.
package com.scwang.smart.refresh.layout.constant;

public class SpinnerStyle {
    /** The header moves down with the content. */
    public static final SpinnerStyle Translate = new SpinnerStyle();

    private SpinnerStyle() {
    }
}
