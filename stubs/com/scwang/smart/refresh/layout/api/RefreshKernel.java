// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout); every served version is built on
// the support library, which this AndroidX build cannot load: the layout's side that a header may drive.
package com.scwang.smart.refresh.layout.api;

public interface RefreshKernel {
}
