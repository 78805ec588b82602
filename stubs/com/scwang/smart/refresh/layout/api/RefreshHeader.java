// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout); every served version is built on
// the support library, which this AndroidX build cannot load.
package com.scwang.smart.refresh.layout.api;

public interface RefreshHeader extends RefreshComponent {
}
