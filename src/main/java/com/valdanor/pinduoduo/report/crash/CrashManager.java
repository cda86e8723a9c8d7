/*
 * Decides once per process whether the native crash-prone reporter may start. If the last two
 * recorded crashes both have libcmtreport.so in their stacks, shouldInit writes isAllowInit=false
 * to a per-process prefs file, so this and every later launch of that process skip init. The
 * answer is cached in allowed, with checked marking that the decision was made, so repeat calls do
 * no I/O. Any error during the check leaves init allowed.
 */
package com.valdanor.pinduoduo.report.crash;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.pinduoduo.apm.crash.data.ExceptionBean;
import com.valdanor.pinduoduo.app.ProcessNameUtil;
import com.valdanor.pinduoduo.crash.plugin.CrashPluginHelper;
import com.valdanor.pinduoduo.report.config.ReportConfig;

import prefs.PrefsManager;
import prefs.PrefsProvider.Prefs;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class CrashManager {

    /**
     * 一次性进行所有的CMT崩溃检测，将结果保存到内存中
     */
    public boolean allowed = true;

    /**
     * Set after the first check, even if it threw, so the decision is never re-run in this
     * process.
     */
    public boolean checked = false;

    /**
     * Filled from Holder by ReportManager.init before shouldInit is called.
     */
    public volatile static CrashManager instance;

    public static class Holder {
        public static final CrashManager INSTANCE = new CrashManager();
    }

    /**
     * @return 每个进程对应不同的kv文件
     */
    public final String getProcessTag() {
        String Tag = "BC_CMTCrash";
        String abbr = "-main";
        // Examples: "com.app:push" gives "BC_CMTCrash-push"; "com.app", a null name, or "a:b:c"
        // (three parts) give "BC_CMTCrash-main".
        final String processName = ProcessNameUtil.currentProcessName();
        if (processName != null) {
            String[] split = processName.split(":");
            if (split.length == 2) {
                abbr = "-" + split[1];
            }
        }
        return Tag + abbr;
    }

    /**
     * 对CMT引发的生命周期过程中的崩溃，进行归因。
     *
     * @return true:归因非CMT
     */
    public boolean shouldInit() {
        if (!this.checked) {
            try {
                Prefs prefs = PrefsManager.getInstance().getPrefs(this.getProcessTag(), false);
                // A stored false from an earlier launch skips straight to the else branch without
                // reading crash records.
                if (prefs.getBoolean("isAllowInit", true)) {
                    String crashKeyword = ReportConfig.getInstance().config == null || TextUtils.isEmpty(null) ? "libcmtreport.so" : null;
                    final List<ExceptionBean> listExceptionInfo = CrashPluginHelper.getInstance().getPreviousAnrInfos(2); //判定次数
                    // Fewer than two records never blocks init; both records must match the
                    // keyword.
                    if (listExceptionInfo != null && listExceptionInfo.size() == 2) {
                        //前2个崩溃都包含libcmtreport.so才算
                        boolean isCmtCrashFailure = true;
                        for (ExceptionBean excBean : listExceptionInfo) {
                            if (!excBean.getCrashStacks().contains(crashKeyword)) {
                                isCmtCrashFailure = false;
                                break;
                            }
                        }
                        if (isCmtCrashFailure) {
                            // Persisted first, so later launches stay blocked even if this process
                            // crashes again before returning.
                            prefs.putBoolean("isAllowInit", false);
                            final String exceptionInfo = listExceptionInfo.get(0).getExceptionInfo();
                            HashMap<String, String> breadcrumbValue = new HashMap<>();
                            breadcrumbValue.put("cmtCrashCount", String.valueOf(2));
                            breadcrumbValue.put("exceptionInfo", exceptionInfo);
                            Objects.requireNonNull(ITracker.error());
                            this.allowed = false;
                        }
                    }
                } else {
                    // 之前已判定为CMT崩溃，不再初始化
                    this.allowed = false;
                }
            } catch (Throwable exception) {
                Logger.e("PddReport.CrashManager", "isAllowInit throw:" + exception);
                this.allowed = true;
            }
            checked = true;
        }
        return this.allowed;
    }
}
