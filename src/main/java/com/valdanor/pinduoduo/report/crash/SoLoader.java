/*
 * Decides whether the native reporting library is present; init goes ahead only when isLoaded is
 * true. DEFAULT loads "cmtreport" on the first successful call and remembers it. A failed load is
 * logged and tried again on the next call.
 */
package com.valdanor.pinduoduo.report.crash;

import com.valdanor.core.log.Logger;

public interface SoLoader {

    public static final SoLoader DEFAULT = new SoLoader() {
        public boolean loaded = false;

        @Override
        public boolean isLoaded() {
            if (loaded) {
                return loaded;
            }

            try {
                System.loadLibrary("cmtreport");
                loaded = true;
            } catch (Throwable t) {
                Logger.e("PddReport.ISoLoader", "load so throw " + t.getMessage());
            }
            return loaded;
        }
    };

    /**
     * 可能会loadSo,需要考虑性能情况
     *
     * @return 如果返回false,则不执行Cmt
     */
    boolean isLoaded();

}
