/*
 * Turns on StrictMode VM checks for every violation type, with a penalty that only logs.
 */
package android.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.Keep;

import com.valdanor.core.log.Logger;

@Keep
public class PddHiddenWrapper {
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static void startVmStrictMode() {
        // Below API 28 the policy is set without a guard, so an exception there reaches the
        // caller; from API 28 on, a failure is caught and its stack trace logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder()).detectAll().penaltyLog().build());
        } else {
            try {
                StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder()).detectAll().penaltyLog().build());
            } catch (Throwable throwable) {
                Logger.e("HiddenWrapper", Log.getStackTraceString(throwable));
            }
        }
    }
}
