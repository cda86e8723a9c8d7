package com.android.meco.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

/**
 * Holds the host context for the meco code and tells the core's render process from the others.
 */
public class MecoProcessUtils {

    /**
     * The core's renderers run in processes named "<package>:sandboxed_process..." .
     */
    private static final String RENDER_PROCESS_SUFFIX = ":sandboxed_process";

    /**
     * The static field keeps whatever context is set alive for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context hostContext) {
        context = hostContext;
    }

    public static boolean isRenderProcess(Context context) {
        String name = ProcessUtils.getProcessName(context);
        // contains rather than endsWith, since more follows the marker in the process name.
        return name != null && name.contains(RENDER_PROCESS_SUFFIX);
    }

    /**
     * Whether the system lets a WebView render in a process of its own: from Android O on.
     */
    public static boolean isRenderProcessEnabled(Context context) {
        // The context is not used; only the SDK level decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
