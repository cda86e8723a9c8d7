package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served): the view shown below the content while it is
 * pulled up to load more, told of each step of the load.
 */
public interface RefreshFooter extends RefreshInternal {
    /**
     * @return whether the footer shows the no-more-data state itself
     */
    boolean setNoMoreData(boolean noMoreData);
}
