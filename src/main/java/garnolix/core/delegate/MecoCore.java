/*
 * Declares the operations the app-facing layer calls on the Meco WebView core. MecoBrowserProcess
 * implements them for the browser process, RenderProcess for render processes, and DummyMeco with
 * no-op methods.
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

import meco.logger.ILogger;

public interface MecoCore {

    void preload();

    /**
     * Render processes forward this to their own core; the browser process only stores the
     * arguments.
     */
    void init(
            @NonNull Context context,
            MecoComponentProvider componentProvider,
            MecoApiProvider apiProvider,
            @NonNull ILogger logger,
            Reporter reporter,
            MecoConfigDelegate configDelegate);

    /**
     * Returns whether the switch happened.
     */
    boolean setWebViewType(WebViewType webViewType);

    String getCrashInfo(Context context);

    /**
     * True only when the Meco kernel is in use.
     */
    boolean isReady();

    boolean isCoreInitFinish();

    /**
     * Both enable methods return whether the switch happened.
     */
    boolean enableMecoWebView();

    boolean enableSystemWebView();

    boolean isSystemWebView();

    boolean isMecoWebView();

    Map<String, String> getCompExtraData();

    String getMecoCoreVersion();

    /**
     * Failure values differ by implementation: -1 in the browser process, 0 in DummyMeco.
     */
    int getMecoSDKVersion();

    void notifyMecoComponentUpdate();
}
