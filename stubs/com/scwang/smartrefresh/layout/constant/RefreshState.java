package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served): the steps of a pull-down refresh and of a pull-up load.
 */
public enum RefreshState {
    /**
     * This stub has fewer states than the library's enum, which also has load states such as
     * Loading and LoadFinish.
     */
    None,
    PullDownToRefresh,
    PullUpToLoad,
    PullDownCanceled,
    ReleaseToRefresh,
    RefreshReleased,
    Refreshing,
    RefreshFinish
}
