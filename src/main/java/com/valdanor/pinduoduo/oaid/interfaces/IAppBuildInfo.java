package com.valdanor.pinduoduo.oaid.interfaces;

/**
 * The build type as the oaid code sees it; true means a debug build.
 */
public interface IAppBuildInfo {
    boolean isDEBUG();
}
