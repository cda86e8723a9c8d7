/*
 * Implements MecoCore with methods that do no work: each one logs a warning that Meco must be
 * initialised first and returns a neutral value (false, null, an empty string or 0).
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
import meco.logger.MLog;

// 没有初始化时引用该类
public class DummyMeco implements MecoCore {

    private static final String TAG = "Meco.DummyMecoImpl";

    /**
     * Logs only and keeps none of the arguments, so initialisation through this object never takes
     * effect.
     */
    @Override
    public void init(
            @NonNull Context context,
            MecoComponentProvider componentProvider,
            MecoApiProvider apiProvider,
            @NonNull ILogger logger,
            Reporter reporter,
            MecoConfigDelegate configDelegate) {
        MLog.w(TAG, "init: should init meco first");
    }

    @Override
    public boolean isReady() {
        MLog.w(TAG, "isReady: should init meco first");
        // False steers callers away from the Meco-only path.
        return false;
    }

    @Override
    public boolean isCoreInitFinish() {
        MLog.w(TAG, "isCoreInitFinish, should init meco first");
        // Unlike the browser process, this does not attempt initialisation; it reports not
        // finished.
        return false;
    }

    @Override
    public boolean enableMecoWebView() {
        MLog.w(TAG, "enableMecoWebView: should init meco first");
        return false;
    }

    @Override
    public boolean enableSystemWebView() {
        MLog.w(TAG, "enableSystemWebView: should init meco first");
        return false;
    }

    @Override
    public boolean isSystemWebView() {
        MLog.w(TAG, "isSystemWebView: should init meco first");
        return false;
    }

    @Override
    public boolean isMecoWebView() {
        MLog.w(TAG, "isMecoWebView: should init meco first");
        return false;
    }

    @Override
    public Map<String, String> getCompExtraData() {
        MLog.w(TAG, "getCompExtraData: should init meco first");
        // Callers get null here, not an empty map, and must check for it.
        return null;
    }

    @Override
    public String getMecoCoreVersion() {
        MLog.w(TAG, "getMecoCoreVersion: should init meco first");
        // An empty version string, the same value the browser process returns when its init fails.
        return "";
    }

    @Override
    public int getMecoSDKVersion() {
        MLog.w(TAG, "getMecoSDKVersion: should init meco first");
        // Returns 0, while MecoBrowserProcess returns -1 when its init fails, so the two cases can
        // be told apart.
        return 0;
    }

    @Override
    public void notifyMecoComponentUpdate() {
        MLog.w(TAG, "notifyMecoComponentUpdate: should init meco first");
    }

    @Override
    public void preload() {
        MLog.w(TAG, "preload: should init meco first");
    }

    @Override
    public boolean setWebViewType(WebViewType webViewType) {
        MLog.w(TAG, "setWebViewType: should init meco first");
        // No type is recorded; false reports that the switch did not happen.
        return false;
    }

    @Override
    public String getCrashInfo(Context context) {
        MLog.w(TAG, "getCrashInfo: should init meco first");
        // Returns null rather than a formatted crash string.
        return null;
    }
}
