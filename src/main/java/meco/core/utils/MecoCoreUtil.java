/*
 * Provides shared helpers: a semantic version comparison, a reflective fetch of the latest
 * recorded Java exception through a separately loaded class loader, and the 64-bit check. AbiUtils
 * and MecoContextHelper use that check to pick library folders and storage names.
 */
package meco.core.utils;

import android.text.TextUtils;

import com.android.meco.base.semver.Semver;
import com.android.meco.base.utils.ObjectUtils;
import com.android.meco.base.utils.ProcessUtils;
import com.android.meco.base.utils.ReflectionUtil;

import java.lang.reflect.InvocationTargetException;

import meco.logger.MLog;

/**
 * @Description 和Core层共享的信息获取工具
 * 
 */
public class MecoCoreUtil {

  public enum MecoProcessType {
    // Main Browser process type
    BROWSER_PROCESS("browser_process"),
    // Render process type
    RENDER_PROCESS("render_process");

    public String name;

    MecoProcessType(String name) {
      this.name = name;
    }
  }


  private static final String TAG = "Meco.MecoCoreUtil";

  /**
   * Returns 0 for textually equal strings, including two nulls, without parsing them. Otherwise it
   * returns the sign Semver.compareTo gives for v1 against v2.
   */
  public static int compareSemanticVersion(String v1, String v2) {
    MLog.i(TAG, "compareSemanticVersion, version1:%s, version2:%s", v1, v2);
    int result = 0;
    if (TextUtils.equals(v1, v2)) {
      return result;
    }

    Semver sem21 = new Semver(v1);
    Semver sem22 = new Semver(v2);
    return result = sem21.compareTo(sem22);
  }

  /**
   * Calls a static no-argument method on a class found through the given loader, which is why the
   * receiver is null. The result is converted with ObjectUtils.toString.
   */
  public static String getJavaException(ClassLoader meco) {
    String exception = "";
    try {
      Class<?> javaExceptionRepoter = meco.loadClass("org.chromium.base.JavaExceptionReporter");
      Object result =
          ReflectionUtil.invokeMethod(null, javaExceptionRepoter, "getLatestJavaExceptionInfo", new Class[0], new Object[0]);
      return ObjectUtils.toString(result);
    } catch (NoSuchMethodException e) {
      MLog.e(TAG, "getJavaException: relfect invoke JavaExceptionReporter failed", e);
    } catch (InvocationTargetException e) {
      MLog.e(TAG, "getJavaException: relfect invoke JavaExceptionReporter failed", e);
    } catch (IllegalAccessException e) {
      MLog.e(TAG, "getJavaException: relfect invoke JavaExceptionReporter failed", e);
    } catch (ClassNotFoundException e) {
      MLog.e(TAG, "getJavaException: relfect invoke JavaExceptionReporter failed", e);
    }
    return exception;
  }

  /**
   * 当前是否为64位进程
   *
   * @return true表示以64位进行加载
   */
  public static boolean isArm64Apk() {
    // AbiUtils.matchAbi and MecoContextHelper's storage name both depend on this answer.
    return ProcessUtils.is64Process();
  }

}
