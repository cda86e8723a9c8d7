/*
 * Decides, once per process, whether APK symbolic links are used. shouldUseApkSymbolicLink
 * combines the platform version, the app's target SDK (checked by isTargetSdkVersionMatched) and
 * the always-true switch shouldUseMecoOnAndroidS. It caches the answer in a static AtomicBoolean,
 * so later calls skip the checks and the logging.
 */
package meco.core.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.meco.base.utils.MecoProcessUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import meco.logger.MLog;

public class MecoAndroidSPolicy {
  private static final String TAG = "Meco.AndroidSAdaptUtil";
  /**
   * Null until the first shouldUseApkSymbolicLink call; after that it holds the cached answer and
   * is never reset.
   */
  private static volatile AtomicBoolean symbolicLinkEnabled;

  /**
   * meco 在android s 上的开关.
   *
   * @return true if enabled.
   */
  public static boolean shouldUseMecoOnAndroidS() {
    boolean enable = true;
    MLog.i(TAG, "abUseMecoOnAndroidS, return " + enable);
    return enable;
  }

  /**
   * meco 是否开启符号链接
   *
   * @return true if enabled
   */
  public static boolean shouldUseApkSymbolicLink() {
    // 使用缓存不再重复计算
    if (symbolicLinkEnabled != null) {
      return symbolicLinkEnabled.get();
    }
    try {
      Context context = MecoProcessUtils.getContext();
      // All four conditions must hold, and a null context gives false without the other checks. An
      // exception from any of them lands in the catch, and false is cached.
      symbolicLinkEnabled = new AtomicBoolean(context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && MecoAndroidSPolicy.isTargetSdkVersionMatched(context) && shouldUseMecoOnAndroidS());
      MLog.i(TAG, "shouldUseApkSymbolicLink, shouldUseApkSymbolicLink: %b", symbolicLinkEnabled.get());
      return symbolicLinkEnabled.get();
    } catch (Exception e) {
      MLog.i(TAG, "shouldUseApkSymbolicLink, e:", e);
    }
    // Reached only after an exception, so a failed evaluation is never retried.
    symbolicLinkEnabled = new AtomicBoolean(false);
    return symbolicLinkEnabled.get();
  }

  /**
   * targetSdkVersion is matched
   *
   * @param context android context
   * @return true if matched
   */
  private static boolean isTargetSdkVersionMatched(Context context) {
    int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
    int minTargetSdkVersion = Build.VERSION_CODES.Q;
    MLog.i(TAG, "targetSdkVersionMatched, targetSdkVersion: %d", targetSdkVersion);
    // Three listed brands need a targetSdkVersion of at least R (30), while all others need Q
    // (29). A target of 30 passes everywhere, and a target of 29 passes only on the other brands.
    if (TextUtils.equals(Build.BRAND.toLowerCase(), "oppo") || TextUtils.equals(Build.BRAND.toLowerCase(), "huawei") || TextUtils.equals(Build.BRAND.toLowerCase(), "honor")) {
      minTargetSdkVersion = Build.VERSION_CODES.R;
      MLog.i(TAG, "targetSdkVersionMatched, minTargetSdkVersion: %d, because brand is oppo or huawei or honor", minTargetSdkVersion);
    } else {
      MLog.i(TAG, "targetSdkVersionMatched, minTargetSdkVersion: %d, because brand is not oppo or huawei or honor", minTargetSdkVersion);
    }
    boolean targetSdkVersionMatched = targetSdkVersion >= minTargetSdkVersion;
    MLog.i(TAG, "targetSdkVersionMatched, targetSdkVersionMatched: %b", targetSdkVersionMatched);
    return targetSdkVersionMatched;
  }
}
