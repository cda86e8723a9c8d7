/*
 * Implements MecoCore for a Meco render process. init forwards to InternalMecoForRenderProcess,
 * and the version and extra-data getters read from it. Crash info is built from the given
 * context's class loader. WebView-type switching and state queries all return false, and preload
 * and notifyMecoComponentUpdate do nothing.
 */
package garnolix.core.delegate;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.meco.base.WebViewType;
import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.provider.MecoApiProvider;
import com.android.meco.base.provider.MecoComponentProvider;
import com.android.meco.base.report.Reporter;

import java.util.Map;

import meco.core.InternalMecoForRenderProcess;
import meco.core.utils.MecoCoreUtil;
import meco.logger.ILogger;
import meco.logger.MLog;

public class RenderProcess implements MecoCore {

    private static final String TAG = "Meco.MecoRenderProcess";

    /**
     * The singleton is built the first time getInstance touches this class.
     */
    public static class Holder {

        public static final RenderProcess INSTANCE = new RenderProcess();

        private Holder() {
        }
    }

    public static RenderProcess getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void init(@NonNull Context context,
            MecoComponentProvider componentProvider,
            MecoApiProvider apiProvider,
            @NonNull ILogger logger,
            Reporter reporter,
            MecoConfigDelegate configDelegate) {
        // Only the context, apiProvider and configDelegate are passed on; the component provider,
        // logger and reporter are not used in this process.
        InternalMecoForRenderProcess.getInstance().init(context, apiProvider, configDelegate);
    }

    @Override
    public boolean setWebViewType(WebViewType webViewType) {
        // Type switching is not supported here, so the result is always false.
        return false;
    }

    @Override
    public String getCrashInfo(Context context) {
        String javaException = MecoCoreUtil.getJavaException(context.getClassLoader());
        // The user agent slot gets a version string such as MecoCore/1.2 MecoSDK/3, built from the
        // two getters below.
        String s = MecoBrowserProcess.formatCrashInfo(
                new StringBuilder("MecoCore/").append(getMecoCoreVersion())
                        .append(" MecoSDK/")
                        .append(getMecoSDKVersion()).toString(),
                javaException,
                MecoCoreUtil.MecoProcessType.BROWSER_PROCESS.name);
        MLog.i(TAG, "getCrashInfo: return %s", s);
        return s;
    }

    @Override
    public void preload() {

    }

    @Override
    public boolean isReady() {
        // Returns false even after init, so callers never take the Meco-ready path from a render
        // process.
        return false;
    }

    @Override
    public boolean isCoreInitFinish() {
        // Reports not finished whatever init did.
        return false;
    }

    @Override
    public boolean enableMecoWebView() {
        return false;
    }

    @Override
    public boolean enableSystemWebView() {
        return false;
    }

    @Override
    public boolean isSystemWebView() {
        return false;
    }

    @Override
    public boolean isMecoWebView() {
        return false;
    }

    @Override
    public Map<String, String> getCompExtraData() {
        // Unlike the state queries, this reads live data from the render-process core.
        return InternalMecoForRenderProcess.getInstance().getCompExtraData();
    }

    @Override
    public String getMecoCoreVersion() {
        return InternalMecoForRenderProcess.getInstance().getCoreVersion();
    }

    @Override
    public int getMecoSDKVersion() {
        return InternalMecoForRenderProcess.getInstance().getSdkVersion();
    }

    @Override
    public void notifyMecoComponentUpdate() {

    }

    private RenderProcess() {

    }
}
