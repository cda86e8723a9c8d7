/*
 * Runs the Meco WebView core in the browser process as a lazily initialised singleton. init only
 * stores the host's parameters and installs a MecoShellProvider. The first call to any guarded
 * method then goes through ensureInternalInit, which wires the delegate, reporting and config
 * centers, tries to load the Meco kernel and falls back to the system WebView if any check fails.
 * The chosen type lives in WebViewWrapperProvider, and most queries read it from there after
 * initialisation.
 */
package garnolix.core.delegate;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.meco.base.WebViewType;
import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.provider.MecoApiProvider;
import com.android.meco.base.provider.MecoComponentProvider;
import com.android.meco.base.report.Reporter;
import com.android.meco.base.utils.ReflectionUtil;
import com.android.meco.base.utils.TimecostRecord;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import meco.core.InternalMeco;
import meco.core.MecoDelegate;
import meco.core.fs.MecoFs;
import meco.core.utils.MecoCoreUtil;
import meco.core.utils.VssUtil;
import meco.logger.ILogger;
import meco.logger.MLog;
import meco.logger.MecoShell;
import meco.logger.MecoShellProvider;
import meco.statistic.ReportMgr;
import meco.statistic.idkey.impl.MecoInitReport;
import meco.statistic.kv.info.MecoCoverInfo;
import meco.statistic.kv.info.time.MecoInitTimecostInfo;
import meco.util.HiddenApiBypassUtil;
import meco.webkit.WebView;
import meco.webkit.WebViewFactory;

import garnolix.config.MecoConfigCenter;
import garnolix.config.MecoMonicaCenter;
import garnolix.core.MecoDelegateImpl;
import garnolix.core.WebViewWrapperProvider;
import garnolix.trace.DailyReporter;
import garnolix.trace.UrlTraceLog;
import garnolix.webkit.WebSettings;

public class MecoBrowserProcess implements MecoCore {

    private static final String TAG = "Meco.MecoBrowserProcess";

    /**
     * Set at the end of a completed internalInit, whether the kernel loaded or SYSTEM was chosen;
     * stays false while init has not stored parameters, so each guarded call retries.
     */
    private volatile boolean initialized;
    @SuppressLint("StaticFieldLeak")
    @Nullable
    private volatile InitParams delegateHolder;
    @SuppressLint("StaticFieldLeak")
    private volatile Context context;
    /**
     * Non-null only while init runs; init counts it down and clears it in its finally block.
     */
    private volatile CountDownLatch initLatch;

    private void notifyCoreInitStart(@NonNull WebViewType webViewType) {
        // Tolerates a missing holder or apiProvider, since init does not require a non-null
        // apiProvider.
        if (delegateHolder != null && delegateHolder.apiProvider != null) {
            MLog.i(TAG, "onCoreInitStart, execute onCoreInitStart");
            delegateHolder.apiProvider.onCoreInitStart(webViewType);
        }
    }

    /**
     * The singleton is built the first time getInstance touches this class.
     */
    public static class Holder {
        @SuppressLint("StaticFieldLeak")
        public static final MecoBrowserProcess INSTANCE = new MecoBrowserProcess();

        private Holder() {
        }
    }

    public static MecoBrowserProcess getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Synchronized, so only one thread runs internalInit; others wait for the lock and then see
     * initialized already set. Returns false only when init has not stored its parameters.
     */
    private synchronized boolean ensureInternalInit() {
        if (initialized) {
            return true;
        }
        internalInit();
        return initialized;
    }

    private void internalInit() {
        // Read once into a local because init clears the field in its finally block; init and this
        // path both hold the instance lock.
        CountDownLatch latch = initLatch;
        if (latch != null) {
            MLog.i(TAG, "internalInit: wait for init countdown");
            try {
                latch.await();
            } catch (InterruptedException e) {
                MLog.e(TAG, "ensureInternalInit: ", e);
            }
        }

        if (delegateHolder == null) {
            // The new Exception is logged only to capture the caller's stack; initialized stays
            // false so a later call retries after init.
            MLog.w(TAG, "ensureInternalInit: Call Meco.init() first, ", new Exception());
            initialized = false;
            return;
        }

        MLog.i(TAG, "internalInit: begin sdk init");
        TimecostRecord timecostRecord = TimecostRecord.obtaion();
        MecoApiProvider apiProvider = delegateHolder.apiProvider;
        MecoConfigDelegate configDelegate = delegateHolder.configDelegate;
        Reporter reporter = delegateHolder.reporter;
        // Order matters: the delegate is registered and the report manager and both config centers
        // are set up before anything below queries them, including isCoreVersionAccepted inside
        // initMeco.
        MecoDelegate mecoDelegate = new MecoDelegateImpl(
                delegateHolder.componentProvider,
                apiProvider,
                reporter,
                configDelegate);
        InternalMeco.getInstance().setMecoDelegate(mecoDelegate);
        ReportMgr.getInstance().init(reporter);
        MecoConfigCenter.getInstance().init(configDelegate);
        MecoMonicaCenter.getInstance().init(configDelegate);

        MLog.i(TAG, "internalInit, sdk init finish, begin kernel init");
        boolean bizEnableMeco = mecoDelegate.getMecoApiProvider().isEnableMecoCore();
        MLog.i(TAG, "internalInit, bizEnableMeco: %b", bizEnableMeco);

        boolean initMecoSuccess = false;
        // The kernel is tried only when the host, the config center and the hidden-API bypass all
        // allow it; any refusal leaves initMecoSuccess false.
        if (bizEnableMeco) {
            boolean configMecoEnable = MecoConfigCenter.getInstance().isMecoEnabled();
            MLog.i(TAG, "internalInit, configMecoEnable: %b", configMecoEnable);

            if (configMecoEnable) {
                if (HiddenApiBypassUtil.isHiddenApiBypassSucceed(delegateHolder.context)) {
                    initMecoSuccess = initMeco(mecoDelegate);
                    // The cleanup task is scheduled after any load attempt, whether or not it
                    // succeeded.
                    runAfterInit();
                    MLog.i(TAG, "internalInit, initMecoSuccess: %b", initMecoSuccess);
                }
            }
        }
        if (!initMecoSuccess) {
            // Any failure on the way, including a rejected core version, ends on the system
            // WebView.
            setWebViewType(WebViewType.SYSTEM);
        }

        // Set even after a fallback, so the sequence above runs at most once; the elapsed time is
        // reported once.
        this.initialized = true;
        long ts = timecostRecord.recycle();
        reportInitTimecost(ts);
        MLog.i(TAG, "internalInit: time cost %d", ts);
    }

    private boolean isCoreVersionAccepted() {
        // Same two-center rule as MecoDelegateImpl.isMecoCoreVersionAccepted, applied to the core
        // that actually loaded.
        return MecoConfigCenter.getInstance().isMecoCoreVersionEnabled(
                InternalMeco.getInstance().getCoreVersion())
                && !MecoMonicaCenter.getInstance().isMecoCoreVersionDisabled(
                InternalMeco.getInstance().getCoreVersion());
    }

    private void runAfterInit() {
        MLog.i(TAG, "runAfterInit: begin");
        // Queues deletion of arm32 data on arm64 devices on the host's worker thread with a delay
        // argument of 60_000, keeping the file work off the init path.
        InternalMeco.getInstance().getMecoDelegate().getMecoApiProvider()
                .postOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        MecoFs.tryToDeleteArm32DataOnArm64(getContext());
                    }
                }, 60_000);
        MLog.i(TAG, "runAfterInit: end");
    }

    /**
     * Stores parameters and installs the shell provider only; the kernel itself loads on the first
     * call that goes through ensureInternalInit.
     */
    @Override
    public synchronized void init(
            @NonNull Context context,
            MecoComponentProvider componentProvider,
            MecoApiProvider apiProvider,
            @NonNull ILogger logger,
            Reporter reporter,
            MecoConfigDelegate configDelegate) {

        // 在Meco的render进程调用Meco.init行为 do nothing
        if (InternalMeco.isRenderProcess(context)) {
            MLog.i(TAG,
                    "init: call this method on Meco Render-Process will do nothing, "
                            + "you can use Meco.isRenderProcess(Context) to check Render-Process");
            // Returns before storing anything, so in a render process delegateHolder stays null
            // and guarded calls report init failure.
            return;
        }

        // init方法不允许被多次调用，只允许一次调用
        if (delegateHolder != null) {
            MLog.w(TAG, "init: exception, don't call Meco.init() more than once");
            // A repeated call is ignored and the first call's parameters are kept.
            return;
        }

        initLatch = new CountDownLatch(1);
        try {
            this.context = context;
            this.delegateHolder = new InitParams(
                    context,
                    componentProvider,
                    apiProvider,
                    logger,
                    reporter,
                    configDelegate);

            // The provider forwards to this instance when asked, so its answers reflect the state
            // at that moment, and several of them trigger ensureInternalInit.
            MecoShell.getInstance().setMecoShellProvider(new MecoShellProvider() {
                @Override
                public String getChromiumVersion() {

                    if (WebViewFactory.getProvider() == null) {
                        return "0.0.0.0";
                    }
                    return WebViewFactory.getProvider().getChromiumVersion();
                }

                @NonNull
                @Override
                public Map<String, String> getCompExtraData() {
                    return MecoBrowserProcess.this.getCompExtraData();
                }

                @Override
                public String getCrashInfo() {
                    return MecoBrowserProcess.this.getCrashInfo(context);
                }

                @Override
                public String getMecoCoreVersion() {
                    return MecoBrowserProcess.this.getMecoCoreVersion();
                }

                @Override
                public int getMecoSDKVersion() {
                    return MecoBrowserProcess.this.getMecoSDKVersion();
                }

                @Override
                public String getMecoUserAgent() {
                    return WebSettings.getDefaultUserAgent(context);
                }

                @Override
                public Map<String, Long> getPageCpuTimeMap() {

                    try {
                        // Loads the class through the provider's class loader and invokes its
                        // static getPageCpuTimeMap with no arguments.
                        Class<?> clazz = Class.forName(
                                "com.android.meco.chromium.delegate.MecoCoreDelegate",
                                true,
                                WebViewFactory.getProviderClassLoader());

                        Object pageCputimeMap = ReflectionUtil.invokeMethod(
                                null,
                                clazz,
                                "getPageCpuTimeMap",
                                new Class[]{},
                                new Object[]{});

                        // A result that is not a Map, or any exception from loading or invoking,
                        // ends in null.
                        if (pageCputimeMap instanceof Map) {
                            return (Map<String, Long>) pageCputimeMap;
                        }
                    } catch (Exception e) {
                        MLog.w(TAG, "getPageCpuTimeMap: ", e);
                    }

                    return null;
                }
            });

        } finally {
            // Runs even if building the parameters or provider throws, so no thread waiting in
            // internalInit stays blocked.
            initLatch.countDown();
            initLatch = null;
        }
    }

    @Override
    public boolean isReady() {

        // True only when init completed and the current type is MECO; after a fallback to SYSTEM
        // this returns false.
        if (!ensureInternalInit()) {
            MLog.w(TAG, "isReady: ensureInternalInit fail");
            return false;
        }

        return isMecoWebView();
    }

    // call from init
    private boolean initMeco(MecoDelegate mecoDelegate) {
        // onCoreInitStart 回调
        WebViewType webViewType = WebViewType.MECO;
        // Announces MECO before loading. Success also needs InternalMeco to report ready and the
        // loaded core version to pass both config centers. On false the caller switches to SYSTEM.
        notifyCoreInitStart(webViewType);
        MecoInitReport.trackMecoInitBegin(true, null);
        // Uses the context field stored by init.
        InternalMeco.getInstance().init(context, mecoDelegate);
        DailyReporter.reportDaily100();

        if (InternalMeco.getInstance().isReady() && isCoreVersionAccepted()) {
            MLog.i(TAG, "init meco core real success");
            // The type is set before the second daily report, so that report is sent only once
            // MECO is in effect.
            setWebViewType(webViewType);
            DailyReporter.reportDaily101();
            return true;

        } else {
            return false;
        }
    }


    @Override
    public void preload() {
        // The first preload also performs initialisation, which may take time.
        if (!ensureInternalInit()) {
            MLog.w(TAG, "preload: ensureInternalInit fail");
            return;
        }

        InternalMeco.getInstance().preLoad();
    }


    @Override
    public boolean enableMecoWebView() {

        if (!ensureInternalInit()) {
            MLog.i(TAG, "enableMecoWebView false, ensureInternalInit fail");
            return false;
        }

        // Returns whatever WebViewWrapperProvider returns, even if MECO failed to load during
        // init.
        return setWebViewType(WebViewType.MECO);
    }

    @Override
    public boolean enableSystemWebView() {

        if (!ensureInternalInit()) {
            MLog.w(TAG, "enableSystemWebView: ensureInternalInit fail");
            return false;
        }

        return setWebViewType(WebViewType.SYSTEM);
    }

    @Override
    public boolean isSystemWebView() {

        // Returns false when init failed, so this and isMecoWebView can both be false at once.
        if (!ensureInternalInit()) {
            return false;
        }

        return WebViewWrapperProvider.getWebViewType() == WebViewType.SYSTEM;
    }

    @Override
    public boolean isMecoWebView() {

        if (!ensureInternalInit()) {
            return false;
        }

        return WebViewWrapperProvider.getWebViewType() == WebViewType.MECO;
    }

    @Override
    public boolean isCoreInitFinish() {

        // Runs the whole initialisation on first use rather than only checking state, and may
        // block while another thread holds the lock.
        return ensureInternalInit();
    }

    @Override
    public Map<String, String> getCompExtraData() {

        if (!ensureInternalInit()) {
            MLog.w(TAG, "getCompExtraData: ensureInternalInit fail");
            return null;
        }

        return InternalMeco.getInstance().getCompExtraData();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getMecoCoreVersion() {

        if (!ensureInternalInit()) {
            MLog.w(TAG, "getMecoCoreVersion: ensureInternalInit fail");
            return "";
        }

        return InternalMeco.getInstance().getCoreVersion();
    }

    @Override
    public int getMecoSDKVersion() {

        if (!ensureInternalInit()) {
            MLog.w(TAG, "getMecoSDKVersion: ensureInternalInit fail");
            // -1 marks failed init here; DummyMeco returns 0.
            return -1;
        }

        return InternalMeco.getInstance().getSdkVersion();
    }

    @Override
    public void notifyMecoComponentUpdate() {
        if (!ensureInternalInit()) {
            MLog.w(TAG, "notifyMecoComponentUpdate: ensureInternalInit fail");
            return;
        }

        InternalMeco.getInstance().notifyComponentUpdate();
    }

    private void reportInitTimecost(long ts) {
        // Sends the elapsed time, then a cover record of type "0" tagged with the grey channel, or
        // an empty channel when no apiProvider was given.
        MecoInitTimecostInfo.MecoInitTimecostInfoBuilder.aMecoInitTimecostInfo()
                .withTimecost(ts)
                .build()
                .asyncReport();

        String channel = "";
        if (delegateHolder != null && delegateHolder.apiProvider != null) {
            channel = delegateHolder.apiProvider.getAppGreyChannel();
        }
        MecoCoverInfo.MecoCoverInfoBuilder.aMecoCoverInfo().withType("0")
                .withChannel(channel).build().asyncReport();
    }

    @Override
    public boolean setWebViewType(WebViewType type) {
        // Not guarded by ensureInternalInit, so internalInit and initMeco can call it during
        // initialisation.
        return WebViewWrapperProvider.setWebViewType(type);
    }

    @Override
    public String getCrashInfo(Context context) {
        // Three outcomes: no init gives exception_info=init not completed; the system WebView
        // leaves every field empty; Meco fills the exception, user agent, URL and GPU fields.
        String userAgent = "";
        String exceptionInfo = "";
        String urlInfo = "";
        String gpuInfo = "";
        try {
            if (ensureInternalInit()) {
                // enable meco, 获取java exception信息
                if (isMecoWebView()) {
                    // Meco
                    exceptionInfo = MecoCoreUtil.getJavaException(
                            WebView.getWebViewClassLoader());
                    userAgent = WebSettings.getDefaultUserAgent(context);
                    urlInfo = UrlTraceLog.getUrlInfo();
                    gpuInfo = VssUtil.getGpuInfo();

                } else {
                    // 系统WebView, 这里不需要返回UA
                    MLog.i(TAG,
                            "getCrashInfo, there is no need return system ua in meco crash info");
                    exceptionInfo = "";
                }
            } else {
                exceptionInfo = "init not completed";
                MLog.w(TAG, "getCrashInfo: init not completed");
            }
        } catch (Throwable throwable) {
            MLog.e(TAG, "getCrashInfo: ", throwable);
        }

        // Uninitialised, this gives exception_info=init not completed, then empty userAgent,
        // urlInfo and gpuInfo lines, with processType set to the browser process name.
        String crashInfo = formatFullCrashInfo(userAgent, exceptionInfo,
                MecoCoreUtil.MecoProcessType.BROWSER_PROCESS.name, urlInfo, gpuInfo);
        MLog.i(TAG, "getCrashInfo: return %s", crashInfo);
        return crashInfo;
    }

    /**
     * One-line, semicolon-separated form. The exception is printed first although the user agent
     * is the first argument.
     */
    public static String formatCrashInfo(String ua, String javaException, String processType) {
        return String.format("exception_info=%s; userAgent=%s; processType=%s", javaException, ua,
                processType);
    }

    public static String formatFullCrashInfo(String ua, String javaException, String processType,
            String urlInfo, String gpuInfo) {
        return String.format(
                "exception_info=%s\nuserAgent=%s\nprocessType=%s\nurlInfo=%s\ngpuInfo=%s",
                javaException, ua, processType, urlInfo, gpuInfo);
    }

    private MecoBrowserProcess() {
    }

    /**
     * Plain holder of init's arguments; the constructor checks none of them for null.
     */
    public static class InitParams {

        public Context context;
        public MecoComponentProvider componentProvider;
        public MecoApiProvider apiProvider;
        public ILogger logger;
        public Reporter reporter;
        public MecoConfigDelegate configDelegate;

        public InitParams(Context context,
                MecoComponentProvider componentProvider,
                MecoApiProvider apiProvider, ILogger logger,
                Reporter reporter,
                MecoConfigDelegate configDelegate) {
            this.context = context;
            this.componentProvider = componentProvider;
            this.apiProvider = apiProvider;
            this.logger = logger;
            this.reporter = reporter;
            this.configDelegate = configDelegate;
        }

    }
}
