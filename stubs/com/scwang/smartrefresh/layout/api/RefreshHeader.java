package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served): the view shown above the content while it is
 * pulled down, told of each step of a refresh.
 */
public interface RefreshHeader extends RefreshInternal {
}
