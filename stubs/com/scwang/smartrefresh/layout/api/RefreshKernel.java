package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served): the layout's handle given to its header.
 */
public interface RefreshKernel {
}
