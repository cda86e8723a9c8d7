/*
 * Decides whether to add hidden-API exemptions and, separately, probes by reflection whether
 * several non-public framework members can be looked up, then reports the probe's outcome. Both
 * public methods first require isHiddenApiBypassNeeded. The exemption also needs a flow-control
 * flag, and the probe needs an experiment value. The probe only looks members up and never invokes
 * them, so it fails exactly when a lookup throws.
 */
package meco.util;

import android.content.Context;
import android.graphics.RecordingCanvas;
import android.os.Build;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.utils.ReflectionUtil;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.util.HashMap;

import meco.core.utils.ConfigDelegateHolder;
import meco.logger.MLog;
import meco.statistic.ReportMgr;

public class HiddenApiBypassUtil {
    private static final String TAG = "Meco.HiddenApiBypassUtil";

    /**
     * A null configDelegate leaves the flag false, so no exemption is added; the default of true
     * given to isFlowControl applies only when a delegate exists.
     */
    public static void doHiddenApiBypassIfNeeded(Context context, MecoConfigDelegate configDelegate) {
        if (isHiddenApiBypassNeeded(context)) {
            boolean hiddenApiBypassGray = false;
            if (configDelegate != null) {
                hiddenApiBypassGray = configDelegate.isFlowControl("ab_meco_enable_hidden_api_5670", true);
            }
            if (!hiddenApiBypassGray) {
                return;
            }
            MLog.i(TAG, "doHiddenApiBypass");
            HiddenApiBypass.addHiddenApiExemptions("L");
        }
    }

    /**
     * True only when both the app's targetSdkVersion and the running OS are P (API 28) or higher;
     * a null context yields false before getApplicationInfo is reached.
     */
    private static boolean isHiddenApiBypassNeeded(Context context) {
        return context != null
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.P
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Also returns true when the probe is skipped, so false only means something in the try threw,
     * including the config lookup itself. A skipped probe reports nothing, and context is non-null
     * whenever a report is sent.
     */
    public static boolean isHiddenApiBypassSucceed(Context context) {
        try {
            if (isHiddenApiBypassNeeded(context) && Boolean.parseBoolean(ConfigDelegateHolder.getMecoConfigDelegate().getMonikaExpValue("ab_hidden_api_bypass_check", "false"))) {
                MLog.i(TAG, "isHiddenApiBypassSucceed, targetSdkVersion: %d, SDK_INT: %d", context.getApplicationInfo().targetSdkVersion, Build.VERSION.SDK_INT);
                // Above Q it looks up addDexPath on DexClassLoader's superclass. On P and Q it
                // instead reads pathList and dexElements from the context class loader and asks
                // the element type for a public constructor taking a DexFile.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    ReflectionUtil.getMethodForQ(DexClassLoader.class.getSuperclass(), "addDexPath", String.class);
                } else {
                    Object pathList = ReflectionUtil.getFieldValue(DexClassLoader.class.getSuperclass(), "pathList", context.getClassLoader());
                    Object[] dexObjects = (Object[]) ReflectionUtil.getFieldValue(pathList.getClass(), "dexElements", pathList);
                    Class elementCls = dexObjects.getClass().getComponentType();
                    if (elementCls != null) {
                        elementCls.getConstructor(DexFile.class);
                    }
                }
                // Q and R add the drawGLFunctor2 lookup, and S and later add the two lookups
                // below; on Q the dexElements branch above has run too.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    ReflectionUtil.getMethodForQ(RecordingCanvas.class, "drawGLFunctor2", long.class, Runnable.class);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ReflectionUtil.getMethodForQ(RecordingCanvas.class, "drawWebViewFunctor", int.class);
                    ReflectionUtil.getMethodForQ(Class.forName("android.webkit.WebViewFactory"), "getWebViewContextAndSetProvider", null);
                }
                MLog.i(TAG, "isHiddenApiBypassSucceed, succeed");
                reportHiddenApiBypassResult(context, true, null);
            }
        } catch (Throwable t) {
            MLog.w(TAG, "isHiddenApiBypassSucceed, failed, t:", t);
            reportHiddenApiBypassResult(context, false, t);
            return false;
        }
        return true;
    }

    private static void reportHiddenApiBypassResult(Context context, boolean isSuccess, Throwable throwable) {
        HashMap<String, String> strMap = new HashMap<>();
        strMap.put("target_sdk_version", String.valueOf(context.getApplicationInfo().targetSdkVersion));
        strMap.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        strMap.put("succeed", String.valueOf(isSuccess));
        HashMap<String, String> dataStrMap = new HashMap<>();
        // error_msg is sent only when the throwable has a cause, so the success report and
        // cause-less throwables send an empty data map.
        if (throwable != null && throwable.getCause() != null) {
            dataStrMap.put("error_msg", throwable.getCause().toString());
        }
        ReportMgr.getInstance().getReporter().reportPMM(90936, strMap, dataStrMap, null);
    }
}
