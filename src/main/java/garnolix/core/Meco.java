/*
 * A static facade that sends most queries to one swappable MecoCore delegate, which starts as a
 * DummyMeco and is replaced during init. init must run first, in this order: set the logger, store
 * the context, run the hidden-API step, then pick the render or browser delegate for the current
 * process and call its init. Until init runs, the forwarding methods get their answers from
 * DummyMeco and getContext returns null. getLatestDexDir and isRenderProcess do not use the
 * delegate.
 */
package garnolix.core;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.provider.MecoApiProvider;
import com.android.meco.base.provider.MecoComponentProvider;
import com.android.meco.base.report.Reporter;
import com.android.meco.base.utils.MecoProcessUtils;

import java.util.Map;

import meco.core.InternalMeco;
import meco.core.fs.MecoFs;
import meco.logger.ILogger;
import meco.logger.MLog;
import meco.util.HiddenApiBypassUtil;

import garnolix.core.delegate.DummyMeco;
import garnolix.core.delegate.MecoBrowserProcess;
import garnolix.core.delegate.MecoCore;
import garnolix.core.delegate.RenderProcess;

public class Meco {

    private static final String TAG = "Meco.Meco";
    /**
     * Holds the host context given to init and is read back by getContext; the lint warning about
     * a static Context is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Only init writes this field, so every forwarding method below reflects whichever delegate
     * init chose last.
     */
    private static MecoCore delegate = new DummyMeco();

    public static boolean enableMecoWebView() {
        return delegate.enableMecoWebView();
    }

    public static boolean enableSystemWebView() {
        return delegate.enableSystemWebView();
    }

    public static Map<String, String> getCompExtraData() {
        return delegate.getCompExtraData();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Forwards to the delegate's getCrashInfo; before init the DummyMeco answers.
     */
    public static String getCrashInfo(Context context) {
        return delegate.getCrashInfo(context);
    }

    public static String getLatestDexDir(Context context) {
        // Reads from MecoFs directly, so the result does not depend on init or on the delegate.
        return MecoFs.getLatestDexDir(context);
    }

    public static String getMecoCoreVersion() {
        return delegate.getMecoCoreVersion();
    }

    public static int getMecoSDKVersion() {
        return delegate.getMecoSDKVersion();
    }

    /**
     * 初始化Meco，按当前进程类型选择具体实现并执行初始化
     */
    public synchronized static void init(@NonNull Context hostAppContext, MecoComponentProvider componentProvider,
        MecoApiProvider apiProvider, @NonNull ILogger mecoLogger, Reporter reporter, MecoConfigDelegate mecoConfigDelegate) {
        // 做日志和上下文的处理
        MLog.setImpl(mecoLogger);
        // Stored before the hidden-API call below, because that call passes this static field
        // rather than the parameter.
        context = hostAppContext;
        // 设置上下文
        MecoProcessUtils.setContext(hostAppContext);

        // 绕过hidden api check
        HiddenApiBypassUtil.doHiddenApiBypassIfNeeded(context, mecoConfigDelegate);

        // 根据进程的不同，生成不同实现的meco core
        if (InternalMeco.isRenderProcess(hostAppContext)) {
            MLog.i(TAG, "init: render process");
            // Render and browser processes each get their own singleton delegate. The delegate is
            // assigned before init runs, so a throw in init still leaves the new delegate in
            // place.
            delegate = RenderProcess.getInstance();
        } else {
            MLog.i(TAG,"init: browser process");
            delegate = MecoBrowserProcess.getInstance();
        }
        // 执行具体的初始化操作
        delegate.init(hostAppContext, componentProvider, apiProvider, mecoLogger, reporter, mecoConfigDelegate);
    }

    /**
     * @return 是否初始化完成
     */
    public static boolean isCoreInitFinish() {
        return delegate.isCoreInitFinish();
    }

    public static boolean isMecoWebView() {
        return delegate.isMecoWebView();
    }

    /**
     * Forwards to the delegate's isReady. WebViewWrapperProvider reads this to choose the meco or system
     * WebView.
     */
    public static boolean isReady() {
        return delegate.isReady();
    }

    /**
     * 判断是否渲染进程
     */
    public static boolean isRenderProcess(Context context) {
        // Uses the same InternalMeco check that init uses to choose the delegate, so it answers
        // correctly even before init.
        return InternalMeco.isRenderProcess(context);
    }

    public static boolean isSystemWebView() {
        return delegate.isSystemWebView();
    }

    public static void notifyMecoComponentUpdate() {
        delegate.notifyMecoComponentUpdate();
    }

    public static void preload() {
        delegate.preload();
    }
}
