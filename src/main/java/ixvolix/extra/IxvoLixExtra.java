/*
 * Resolves a shared IIxvoLixExtraDelegate, through Router when none is set, and copies its partial
 * split task map and XLog write flag into IxvoLixExtraJava2C. Each copy catches and logs any
 * Throwable, so one failing does not stop the other.
 */
package ixvolix.extra;

import androidx.annotation.Nullable;

import com.bytedance.android.ixvolix.IxvoLixExtraJava2C;
import com.bytedance.android.ixvolix.IIxvoLixExtraDelegate;
import com.bytedance.android.ixvolix.StPartialSplitTaskConfig;
import com.valdanor.core.log.Logger;
import com.valdanor.router.Router;

import java.util.HashMap;

import xmg.mobilebase.core.base_annotation.ApiAllPublic;

@ApiAllPublic
public class IxvoLixExtra {
    /**
     * Volatile so a delegate set or resolved on one thread is seen by the others.
     */
    @Nullable
    public static volatile IIxvoLixExtraDelegate delegate;

    public static void syncDelegateConfig() {
        if (delegate == null) {
            if (Router.hasRoute("IxvoLixExtraDelegateForRouter")) {
                delegate = Router.build("IxvoLixExtraDelegateForRouter").getGlobalService(IIxvoLixExtraDelegate.class);
            } else {
                Logger.w("IxvoLixExtra", "delegate not register");
            }
        }
        // Reads the volatile field once so the null check and the call use the same instance.
        IIxvoLixExtraDelegate xTaskDelegate = delegate;
        if (xTaskDelegate != null) {
            HashMap<String, StPartialSplitTaskConfig> partialSplitTaskConfig = xTaskDelegate.getPartialSplitTaskConfig();
            // A null map skips the push.
            if (partialSplitTaskConfig != null) {
                try {
                    IxvoLixExtraJava2C.setPartialSplitTaskConfig(partialSplitTaskConfig);
                } catch (Throwable th) {
                    Logger.e("IxvoLixExtra", "setPartialSplitTaskConfig e:%s", th.getMessage());
                }
            }
        }
        // Re-read and checked separately, so the flag is still pushed when the map push threw.
        IIxvoLixExtraDelegate extraDelegate = delegate;
        if (extraDelegate != null) {
            boolean enableXLogWrite = extraDelegate.getEnableXLogWrite();
            try {
                IxvoLixExtraJava2C.setEnableXLogWrite(enableXLogWrite);
            } catch (Throwable th) {
                Logger.e("IxvoLixExtra", "setEnableXLogWrite e:%s", th.getMessage());
            }
        }
    }
}
