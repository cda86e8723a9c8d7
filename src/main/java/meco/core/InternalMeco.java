/*
 * Process-wide singleton that connects the host's MecoDelegate to the Meco core. init validates
 * the delegate, sets up reporting and the component manager, and picks the available component.
 * When a component is found, init builds its package and points WebViewFactory and
 * MecoReflectDelegate at the component's APK and native library paths. The version and extra-data
 * getters read that component and return an empty string or null when there is none. A delayed
 * worker task reports coverage and load status, and preLoad warms the package, the user agent and
 * a WebView once the component manager reports ready.
 */
package meco.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.utils.MecoProcessUtils;
import com.android.meco.base.utils.ObjectUtils;
import com.android.meco.base.utils.TimecostRecord;

import java.util.Map;

import meco.core.component.MecoComponent;
import meco.core.fs.MecoFs;
import meco.core.pkg.DefaultMecoPackage;
import meco.core.pkg.MecoPackage;
import meco.core.utils.AbiUtils;
import meco.core.utils.MecoContextHelper;
import meco.core.utils.MecoDexUtils;
import meco.delegate.MecoReflectDelegate;
import meco.logger.MLog;
import meco.statistic.ReportMgr;
import meco.statistic.idkey.impl.DowngradeReport;
import meco.statistic.idkey.impl.MecoInitReport;
import meco.statistic.idkey.impl.SdkVersionCoverageReport;
import meco.statistic.kv.info.MecoBasicInfo;
import meco.statistic.kv.info.MecoCoverInfo;
import meco.webkit.WebSettings;
import meco.webkit.WebView;
import meco.webkit.WebViewFactory;

// 核心接口，输出 meco 的全部能力
public class InternalMeco {

  private static final String TAG = "Meco.InternalMeco";

  /**
   * Eagerly created; it keeps the Context handed to init for the life of the process, hence the
   * lint suppression.
   */
  @SuppressLint("StaticFieldLeak") private static final InternalMeco instance = new InternalMeco();

  private Context context;

  private MecoDelegate mecoDelegate;

  private MecoComponent curMecoComponent;

  private MecoPackage mecoPackage;

  /**
   * Milliseconds that reportInfo waits on the worker thread before reporting, so reports run 5 s
   * after init.
   */
  private static final int ASYNC_REPORT_INFO_DELAY = 5000;

  private InternalMeco() {
  }

  public static InternalMeco getInstance() {
    return instance;
  }

  public static boolean isRenderProcess(Context context) {
    return MecoProcessUtils.isRenderProcess(context);
  }

  /**
   * Runs on the host's worker thread via the API provider, so init must already have stored a
   * delegate whose API provider is non-null. When the core is not ready, it reports whether the
   * component is missing or present but invalid, then returns. Basic info, cover info and the
   * load-finished event are therefore sent only for a ready core.
   */
  private void reportInfo() {
    getMecoDelegate().getMecoApiProvider().postOnWorkerThread(new Runnable() {
      @Override public void run() {
        MLog.i(TAG, "reportInfo: sdk version %d, accepted core version %s", getSdkVersion(),
            VersionInfo.getAcceptedMinCoreVersion());

        // SDK version coverage
        SdkVersionCoverageReport.report(getSdkVersion());

        // Component exception
        if (!InternalMeco.this.isReady()) {
          if (!MecoComponentMgr.getInstance().isComponentExist()) {
            DowngradeReport.compNotExist();

            MecoInitReport.trackCompVerify(false, "COMP_NOT_EXIST");
          } else {
            DowngradeReport.compInvalid();

            MecoInitReport.trackCompVerify(false, "COMP_INVALID");
          }
          return;
        } else {
          MecoInitReport.trackCompVerify(true, null);
        }

        // Basic info
        String coreVersion = "";
        String ua = "";
        // A failure reading the Chromium version or the user agent is only logged. Both then stay
        // empty strings and the basic-info report is still sent.
        try {
          coreVersion = WebViewFactory.getProvider().getChromiumVersion();
          ua = VersionInfo.getDefaultUserAgent(context);
        } catch (Exception e) {
          MLog.i(TAG, "get version and ua failed");
        }
        int apiLevel = Build.VERSION.SDK_INT;
        MLog.i(TAG, "report 10139");
        MecoBasicInfo.MecoBasicInfoBuilder.aMecoBasicInfo()
            .withCpuAbi(AbiUtils.getAbi())
            .withApiLevel(String.valueOf(apiLevel))
            .withGreyChannel(mecoDelegate.getMecoApiProvider().getAppGreyChannel())
            .withMecoChromiumVersion(coreVersion)
            .withMecoCoreVersion(getCoreVersion())
            .withMecoSdkVersion(String.valueOf(getSdkVersion()))
            .withMecoUA(ua)
            .build()
            .report();

        // Meco cover info
        MecoCoverInfo.MecoCoverInfoBuilder.aMecoCoverInfo()
            .withType("1")
            .withChannel(mecoDelegate.getMecoApiProvider().getAppGreyChannel())
            .build()
            .asyncReport();

        MecoInitReport.trackMecoLoadFinished(true, null);
      }
    }, ASYNC_REPORT_INFO_DELAY);
  }

  @Nullable
  public Map<String, String> getCompExtraData() {
    if (curMecoComponent != null) {
      return curMecoComponent.getCompExtraData();
    } else {
      MLog.i(TAG, "getCompExtraData: do not have valid comp");
      return null;
    }
  }

  public Context getContext() {
    return context;
  }

  public String getCoreVersion() {
    if (curMecoComponent != null) {
      return curMecoComponent.getVersion();
    } else {
      MLog.i(TAG, "getCoreVersion: do not have valid comp");
      return "";
    }
  }

  @Nullable public MecoComponent getCurMecoComponent() {
    return curMecoComponent;
  }

  @Nullable public MecoConfigDelegate getMecoConfigDelegate() {
    return mecoDelegate == null ? null : mecoDelegate.getMecoConfigDelegate();
  }

  public MecoDelegate getMecoDelegate() {
    return mecoDelegate;
  }

  public int getSdkVersion() {
    return VersionInfo.getSdkVersion();
  }

  /**
   * Throws IllegalArgumentException when the context, the delegate, or its component provider,
   * config delegate or reporter is null, and the message lists each of them. The delegate stored
   * here is what MecoThreadExecutor.getProvider and SdkConfigManager read later. The reporter is
   * installed before the component manager is initialized, and reportInfo is scheduled at the end
   * whether or not a component was found.
   */
  public void init(Context context, MecoDelegate mecoDelegate) {
    if (context == null || mecoDelegate == null || mecoDelegate.getMecoComponentProvider() == null
        || mecoDelegate.getReporter() == null || mecoDelegate.getMecoConfigDelegate() == null) {
      throw new IllegalArgumentException(String.format(
          "Null args, context %s, mecoDelegate %s, componentProvider %s, mecoConfigDelegate %s, "
              + "reporter %s",
          ObjectUtils.toString(context),
          ObjectUtils.toString(mecoDelegate),
          ObjectUtils.toString(
              mecoDelegate == null ? null : mecoDelegate.getMecoComponentProvider()),
          ObjectUtils.toString(
              mecoDelegate == null ? null : mecoDelegate.getMecoConfigDelegate()),
          ObjectUtils.toString(mecoDelegate == null ? null : mecoDelegate.getReporter())));
    }
    TimecostRecord record = TimecostRecord.obtaion();
    this.mecoDelegate = mecoDelegate;
    this.context = context;

    MecoContextHelper.init(context);

    ReportMgr.getInstance().init(mecoDelegate.getReporter());
    MecoComponentMgr.getInstance().init(context, mecoDelegate.getMecoComponentProvider());
    // With no available component, the package, WebViewFactory and the MecoReflectDelegate paths
    // are left untouched. getCoreVersion then returns an empty string and reportInfo reports the
    // downgrade.
    curMecoComponent = MecoComponentMgr.getInstance().getAvailableComponent();
    if (curMecoComponent != null) {
      // The optimized-dex location is derived from the component's source directory and handed to
      // the package together with the APK and JNI library paths.
      String odexPath = MecoFs.getOdexPathByParentDir(curMecoComponent.getSrcDirPath());
      mecoPackage = new DefaultMecoPackage(context,
          curMecoComponent.getApkFilePath(),
          odexPath,
          curMecoComponent.getJniLibsPath());
      WebViewFactory.setMecoPackage(mecoPackage);
      MecoDexUtils.transPapmJniInfo(curMecoComponent, mecoDelegate.getMecoComponentProvider());
      MecoReflectDelegate.dexPath = curMecoComponent.getApkFilePath();
      MecoReflectDelegate.jniLibsPath = curMecoComponent.getJniLibsPath();
    }

    reportInfo();
    MLog.i(TAG, "init: time cost %d ms", record.recycle());
  }

  /**
   * Readiness is exactly the component manager's availability.
   */
  public boolean isReady() {
    if (MecoComponentMgr.getInstance() != null) {
      return MecoComponentMgr.getInstance().isAvailable();
    } else {
      MLog.i(TAG, "isReady: mecoComponentMgr is null, init first");
      return false;
    }
  }

  public void notifyComponentUpdate() {
    MecoComponentMgr.getInstance().notifyUpdate(false);
  }

  /**
   * Returns early without touching mecoPackage when the core is not ready. Otherwise it preloads
   * the package synchronously and requests the default user agent on the calling thread. It then
   * posts a task to the UI thread that creates a WebView and destroys it at once. The final log
   * times only the synchronous part, not the posted WebView creation.
   */
  public void preLoad() {
    if (!isReady()) {
      MLog.i(TAG, "preLoad: meco not ready");
      return;
    }
    TimecostRecord record = TimecostRecord.obtaion();
    // Load Meco Dex first
    mecoPackage.preload();

    WebSettings.getDefaultUserAgent(context);
    MecoThreadExecutor.execOnUi("InternalMeco#preLoad", new Runnable() {
      @Override public void run() {
        TimecostRecord record = TimecostRecord.obtaion();
        WebView precreateWidgebView = new WebView(context);
        precreateWidgebView.destroy();
        MLog.d(TAG, "preLoad: precreate meco webview timecost %d", record.recycle());
      }
    }, 0L);
    MLog.d(TAG, "preLoad: sync preload time cost %d", record.recycle());
  }

  /**
   * Replaces the delegate without the null checks or setup that init performs.
   */
  public void setMecoDelegate(MecoDelegate mecoDelegate) {
    this.mecoDelegate = mecoDelegate;
  }
}
