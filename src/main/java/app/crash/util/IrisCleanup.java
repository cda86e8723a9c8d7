/*
 * Picks one of the two upload URLs from a PapmUrlConfig, the release or the non-release one,
 * according to the flag fixed at construction.
 */
package app.crash.util;

import com.valdanor.tormero.report.crashlytics.PDDCrashHandler;
import com.valdanor.pinduoduo.arch.foundation.function.Function;

public final class IrisCleanup implements Function
{
    public final boolean releaseMode;

    @Override
    public final Object apply(java.lang.Object obj)
    {
        // The cast throws ClassCastException if anything other than a PapmUrlConfig is passed in.
        PDDCrashHandler.PapmUrlConfig papmurlconfig = (PDDCrashHandler.PapmUrlConfig)obj;
        if (releaseMode)
        {
            return papmurlconfig.releaseDemetonUrl;
        } else
        {
            return papmurlconfig.nonReleaseDemetonUrl;
        }
    }

    public IrisCleanup(boolean flag)
    {
        releaseMode = flag;
    }
}
