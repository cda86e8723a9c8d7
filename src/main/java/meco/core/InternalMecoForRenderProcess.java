/*
 * Lightweight initializer for the Meco render process, which has no MecoDelegate. init takes the
 * newest normal dex directory on disk as the component, builds its package, and publishes the APK
 * and JNI paths to MecoReflectDelegate. Outside the sandboxed Meco render process it also creates
 * the package's class loader eagerly. Component properties are loaded on the host worker thread,
 * and the getters fall back to null or an empty string when no directory was found.
 */
package meco.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.provider.MecoApiProvider;
import com.android.meco.base.utils.ObjectUtils;
import com.android.meco.base.utils.ProcessUtils;
import com.android.meco.base.utils.TimecostRecord;

import java.util.Map;

import meco.core.component.DirMecoComponent;
import meco.core.component.MecoComponent;
import meco.core.fs.MecoFs;
import meco.core.pkg.DefaultMecoPackage;
import meco.core.pkg.MecoPackage;
import meco.delegate.MecoReflectDelegate;
import meco.logger.MLog;

public class InternalMecoForRenderProcess {

  private static final String TAG = "Meco.InternalMecoForRenderProcess";

  /**
   * Process-name fragment of the sandboxed Meco render process; in that process the class loader
   * is not created during init.
   */
  private static final String RENDER_PROCESS_MECO = ":sandboxed_process_meco";

  private MecoApiProvider mecoApiProvider;

  private MecoComponent curMecoComponent;

  private MecoConfigDelegate mecoConfigDelegate;

  private InternalMecoForRenderProcess() {
  }

  public static InternalMecoForRenderProcess getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Holder idiom: the instance is built the first time getInstance touches this class.
   */
  public static class InstanceHolder {
    public static final InternalMecoForRenderProcess INSTANCE =
        new InternalMecoForRenderProcess();

    private InstanceHolder() {
    }
  }

  /**
   * Skipped when init was given a null API provider. Otherwise it posts with zero delay, and the
   * component is re-checked inside the task.
   */
  private void loadDataToProperties() {
    if (null == mecoApiProvider) {
      return;
    }

    mecoApiProvider.postOnWorkerThread(() -> {
      if (null != curMecoComponent) {
        curMecoComponent.loadDataToProperties();
      }
    }, 0);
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

  public String getCoreVersion() {
    if (curMecoComponent != null) {
      return curMecoComponent.getVersion();
    } else {
      MLog.i(TAG, "getCoreVersion: do not have valid comp");
      return "";
    }
  }

  public MecoApiProvider getMecoApiProvider() {
    return mecoApiProvider;
  }

  public MecoConfigDelegate getMecoConfigDelegate() {
    return mecoConfigDelegate;
  }

  public int getSdkVersion() {
    return VersionInfo.getSdkVersion();
  }

  /**
   * Only a null context is rejected; a null API provider or config delegate is stored as is. The
   * component is chosen from disk via MecoFs, not from a component manager.
   */
  public void init(
      Context context, MecoApiProvider mecoApiProvider, MecoConfigDelegate mecoConfigDelegate) {
    if (context == null) {
      throw new IllegalArgumentException(String.format("Null args, context %s",
          ObjectUtils.toString(context)));
    }
    this.mecoConfigDelegate = mecoConfigDelegate;
    this.mecoApiProvider = mecoApiProvider;

    TimecostRecord record = TimecostRecord.obtaion();
    String curCompDir = MecoFs.getLatestDexNormalDir(context);
    MLog.i(TAG, "init: curCompDir %s", curCompDir);
    // An empty directory means no extracted core exists, so curMecoComponent stays null and the
    // static reflect-delegate paths are not set.
    if (!TextUtils.isEmpty(curCompDir)) {
      curMecoComponent = new DirMecoComponent(curCompDir);
      String odexPath = MecoFs.getOdexPathByParentDir(curMecoComponent.getSrcDirPath());
      MecoPackage mecoPackage = new DefaultMecoPackage(
          context,
          curMecoComponent.getApkFilePath(),
          odexPath,
          curMecoComponent.getJniLibsPath());
      String curProcessName = ProcessUtils.getProcessName(context);
      // For example, a process name ending in ":sandboxed_process_meco" skips getClassLoader,
      // while any other process builds the loader during init.
      if (!curProcessName.contains(RENDER_PROCESS_MECO)) {
        mecoPackage.getClassLoader();
      }
      loadDataToProperties();
      MecoReflectDelegate.dexPath = curMecoComponent.getApkFilePath();
      MecoReflectDelegate.jniLibsPath = curMecoComponent.getJniLibsPath();
    } else {
      MLog.e(TAG, "init: exception: start render process without meco comp, will crash soon");
    }

    MLog.i(TAG, "init: time cost %d ms", record.recycle());
    MLog.i(TAG, "init: render process init over");
  }

}
