/*
 * Sends router errors to the tracker's PMM error channel. The public two-argument entry point
 * forwards to a private method that tags each report with a fixed module number and puts the code
 * and message into the payload.
 */
package com.valdanor.router.util;

import androidx.annotation.Nullable;

import com.valdanor.core.track.ITracker;
import com.valdanor.core.track.api.pmm.params.ErrorReportParams;

import java.util.Map;

public final class MonitorUtils {

    private static final int APP_ROUTER_PMM_MODULE = 10087;
    private static final String TAG = "Router.MonitorUtils";

    private MonitorUtils() {

    }

    public static void reportPmmError(int errorCode, @Nullable String errorMsg) {
        reportPmmError(errorCode, errorMsg, null);
    }

    /**
     * The code goes into the payload as text, so 404 is sent as "404". The extra map is null when
     * called through the public overload.
     */
    private static void reportPmmError(int errorCode, @Nullable String errorMsg, @Nullable Map<String, String> extra) {
        ErrorReportParams.Builder builder = new ErrorReportParams.Builder();
        builder.payload.put("errorCode", String.valueOf(errorCode));

        builder.setModule(APP_ROUTER_PMM_MODULE);
        builder.payload.put("errorMsg", errorMsg);

        builder.extraParamMap = extra;
        ErrorReportParams params = builder.build();
        ITracker.PMMReport().reportError(params);
    }
}
