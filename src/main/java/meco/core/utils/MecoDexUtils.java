/*
 * Builds what is needed to run code and resources from a separate APK: a class loader with a
 * usable odex directory, an AssetManager pointed at the APK, and Resources that reuse a host
 * context's display metrics and configuration. It also forwards native library identifiers from a
 * component's config to the API provider, and hands native library extraction to AbiUtils.
 */
package meco.core.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.provider.MecoComponentProvider;
import com.android.meco.base.utils.FileUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import meco.core.InternalMeco;
import meco.core.MecoDexClassLoader;
import meco.core.component.MecoComponent;
import meco.core.component.MecoComponentConfig;
import meco.logger.MLog;
import meco.webkit.WebView;

public class MecoDexUtils {

  private static final String TAG = "Meco.MecoDexUtils";

  public static void copySoLib(String apkPath, String nativeLibraryDir) {
    AbiUtils.copySoLib(apkPath, nativeLibraryDir);
  }

  /***
   * 创建AssetManager
   *
   * @param dexPath apk路径
   * @return 失败时返回null
   */
  public static AssetManager createAssetManager(String dexPath) {
    try {
      // addAssetPath is hidden platform API, so both construction and the call go through
      // reflection. Any failure is logged and returns null, which callers must handle.
      AssetManager assetManager = AssetManager.class.newInstance();
      Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
      addAssetPath.invoke(assetManager, dexPath);
      return assetManager;
    } catch (Exception e) {
      MLog.e(TAG, "createAssetManager: failed", e);
    }
    return null;
  }

  /***
   * 创建classLoader
   *
   * @return classLoader
   */
  public static DexClassLoader createClassLoader(Context orgContext, String dexPath,
      String optimizedDirectory, String jniLibsPath) {

    // optimizedDirectory must also be non-null, because new File(null) throws
    // NullPointerException.
    if (orgContext == null || TextUtils.isEmpty(dexPath)) {
      throw new IllegalArgumentException("NULL args");
    }

    File oDir = new File(optimizedDirectory);
    try {
      // A failure here is only logged, and it is also reported when the experiment flag reads
      // "true". The readability check below then decides which path is used.
      FileUtils.forceMkdir(oDir);
    } catch (IOException e) {
      MLog.e(TAG, "createClassLoader: make odex path failed", e);
      MecoConfigDelegate mecoConfigDelegate = ConfigDelegateHolder.getMecoConfigDelegate();
      if (mecoConfigDelegate != null && Boolean.parseBoolean(
          mecoConfigDelegate.getMonikaExpValue("ab_throw_meco_create_classloader_failed", "false"))) {
        mecoConfigDelegate.logHandledThrowable(e);
      }
    }
    String odexPath = optimizedDirectory;
    // When the directory is unusable, the fallback is the dex file's parent folder if the
    // experiment flag allows it. Otherwise it is a fresh sibling named with the current time in
    // milliseconds, for example "/x/odex" becomes "/x/odex_12345".
    if (!oDir.canRead() || !oDir.canWrite()) {
      // 如果odex存储路径不可读写,则根据实验使用dex文件所在目录或临时目录作为odex路径
      MecoConfigDelegate mecoConfigDelegate = ConfigDelegateHolder.getMecoConfigDelegate();
      if (mecoConfigDelegate != null && Boolean.parseBoolean(
          mecoConfigDelegate.getMonikaExpValue("ab_odex_use_dex_path", "false"))) {
        File dexFile = new File(dexPath);
        String dexParentPath = dexFile.getParent();
        MLog.w(TAG, "createClassLoader: optimizedDirectory %s not readable/writeable, use dexParentPath %s",
          optimizedDirectory, dexParentPath);
        odexPath = dexParentPath;
      } else {
        StringBuilder tempPath = new StringBuilder().append(optimizedDirectory).append("_");
        tempPath.append(System.currentTimeMillis());
        odexPath = tempPath.toString();
        // build tempPath
        try {
          File temp = new File(odexPath);
          // If this also fails, the temp path is still handed to the class loader.
          FileUtils.forceMkdir(temp);
        } catch (IOException e) {
          MLog.e(TAG, "createClassLoader: create temp odex path failed", e);
        }
        MLog.w(TAG, "createClassLoader: optimizedDirectory %s not readable/writeable, use temp dir %s",
          optimizedDirectory, odexPath);
      }
    }

    String librarySearchPath = jniLibsPath;

    MLog.d(TAG, "createClassLoader: dexPath %s, odexPath %s, jniLibsPath %s", dexPath, odexPath, jniLibsPath);
    // The parent is the loader that loaded WebView, and jniLibsPath is passed unchanged as the
    // native library search path.
    DexClassLoader classLoader =
        new MecoDexClassLoader(dexPath, odexPath, librarySearchPath, WebView.class.getClassLoader());
    return classLoader;
  }

  /***
   * 基于apk路径创建resources
   * 
   * @param wrapContext 提供显示参数和配置的 Context
   * @param dexPath apk路径
   * @return 新的Resources
   */
  public static Resources createResources(Context wrapContext, String dexPath) {
    // A null AssetManager from a failed createAssetManager is passed on as is.
    return createResources(wrapContext, createAssetManager(dexPath));
  }

  /***
   * 基于assetManager创建resources, 沿用 wrapContext 的显示参数和配置
   * 
   * @param wrapContext 提供显示参数和配置的 Context
   * @param assetManager apk assetManager
   * @return 新的Resources
   */
  public static Resources createResources(Context wrapContext, AssetManager assetManager) {
    Resources resources = wrapContext.getResources();
    // Display metrics and configuration are read from wrapContext at the time of this call.
    return new Resources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
  }

  /**
   * 将组件jni库的uuid同步给api provider
   * @param component
   * @param mecoComponentProvider
   */
  public static void transPapmJniInfo(MecoComponent component, MecoComponentProvider mecoComponentProvider) {
    // The provider argument is only checked for null; updates go to the API provider reached
    // through the main singleton.
    if (component == null || mecoComponentProvider == null) {
      return ;
    }
    List<MecoComponentConfig.JniLibBean> jniLibBeans = component.getConfig().getJniLib();
    if (jniLibBeans != null && jniLibBeans.size() > 0) {
      for (MecoComponentConfig.JniLibBean libBean : jniLibBeans) {
        // Entries without a library name or an image uuid are skipped, and the rest are sent one
        // at a time in list order.
        if (!TextUtils.isEmpty(libBean.getLibName()) && !TextUtils.isEmpty(libBean.getImageUuid())) {
          InternalMeco.getInstance().getMecoDelegate().getMecoApiProvider().updateSoUuid(libBean.getLibName(), libBean.getImageUuid());
        }
      }
    }
  }
}
