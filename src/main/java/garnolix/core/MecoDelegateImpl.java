/*
 * Wraps the four host-supplied objects in the MecoDelegate that MecoBrowserProcess hands to
 * InternalMeco, and each getter returns its object unchanged. On failure it can switch the
 * process-wide WebView type back to SYSTEM and report the error. It decides whether a core version
 * may be used by combining two configuration centers.
 */
package garnolix.core;

import androidx.annotation.NonNull;

import com.android.meco.base.WebViewType;
import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.provider.MecoApiProvider;
import com.android.meco.base.provider.MecoComponentProvider;
import com.android.meco.base.report.Reporter;

import java.util.Arrays;
import java.util.HashMap;

import meco.core.MecoDelegate;

import garnolix.config.MecoConfigCenter;
import garnolix.config.MecoMonicaCenter;
import garnolix.core.delegate.MecoBrowserProcess;

public class MecoDelegateImpl implements MecoDelegate {

    private final MecoComponentProvider componentProvider;
    private final MecoApiProvider apiProvider;
    private final Reporter reporter;
    private final MecoConfigDelegate configDelegate;

    public MecoDelegateImpl(
            @NonNull MecoComponentProvider componentProvider,
            @NonNull MecoApiProvider apiProvider,
            @NonNull Reporter reporter,
            @NonNull MecoConfigDelegate configDelegate) {
        this.componentProvider = componentProvider;
        this.apiProvider = apiProvider;
        this.reporter = reporter;
        this.configDelegate = configDelegate;
    }

    /**
     * Switches to the system WebView before building the report, so the switch holds even if
     * reporting fails. The throwable must be non-null. Only its cause, when present, goes into
     * error_msg; the throwable's own message is not sent.
     */
    @Override
    public void downgradeToSystem(Throwable throwable) {
        // 降级
        MecoBrowserProcess.getInstance().setWebViewType(WebViewType.SYSTEM);

        HashMap<String, String> extra = new HashMap<>();
        if (throwable.getCause() != null) {
            extra.put("error_msg", throwable.getCause().toString());
        }

        HashMap<String, String> stackInfo = new HashMap<>();
        // Arrays.copyOf pads with null when the trace is shorter than six frames, so a three-frame
        // trace reports as [a, b, c, null, null, null]; longer traces are cut to the top six.
        stackInfo.put("stacktrace", Arrays.toString(Arrays.copyOf(throwable.getStackTrace(), 6)));
        // Sent under id 91256 with the error map and the stack map as separate arguments; the last
        // argument is null.
        reporter.reportPMM(91256, extra, stackInfo, null);

    }

    @Override
    public MecoApiProvider getMecoApiProvider() {
        return apiProvider;
    }

    @Override
    public MecoComponentProvider getMecoComponentProvider() {
        return componentProvider;
    }

    @Override
    public MecoConfigDelegate getMecoConfigDelegate() {
        return configDelegate;
    }

    @Override
    public Reporter getReporter() {
        return reporter;
    }

    @Override
    public boolean isMecoCoreVersionAccepted(String coreVersion) {
        // A version passes only when MecoConfigCenter enables it and MecoMonicaCenter does not
        // disable it, so either center alone can veto it. Both centers must already hold the
        // config delegate, which MecoBrowserProcess.internalInit gives them right after creating
        // this object.
        return MecoConfigCenter.getInstance().isMecoCoreVersionEnabled(coreVersion)
                && !MecoMonicaCenter.getInstance().isMecoCoreVersionDisabled(coreVersion);
    }
}
