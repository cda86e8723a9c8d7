/*
 * Groups the numeric and string codes used with remote component info into nested holder classes
 * of static constants. The values are plain ints and strings, not enums, so any value may appear
 * in data; only these are named.
 */
package com.valdanor.pinduoduo.arch.vita.client;

public class RemoteCompInfoConstants {
    /**
     * 操作: 1. 组件升级, 2. 废弃
     */
    public static class Operation {
        public static final int UPGRADE = 1;
        public static final int DEPRECATE = 2;
    }

    /**
     * 升级触发条件: 0. 自动更新及手动, 1. 只能手动更新
     */
    public static class UpgradeLevel {
        public static final int AUTO_UPGRADE = 0;
        public static final int MANUAL_FETCH = 1;
    }

    /**
     * Only the values 1 and 2 are named here.
     */
    public static class ReleaseStatus {
        public static final int GRAY = 1;
        public static final int RELEASE = 2;
    }

    /**
     * The names are upper-case strings, so a case-sensitive comparison matches only this exact
     * spelling.
     */
    public static class CompEnv {
        public static final String PROD = "PROD";
        public static final String TEST = "TEST";
        public static final String DEVPROD = "DEVPROD";
        public static final String DEVTEST = "DEVTEST";
    }
}
