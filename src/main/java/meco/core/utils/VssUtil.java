/*
 * Calls static methods of a delegate class inside the provider class loader from WebViewFactory,
 * using reflection. Any failure is logged and replaced by a fallback: null for getGpuInfo and
 * false for onVssWarning.
 */
package meco.core.utils;

import com.android.meco.base.utils.ReflectionUtil;

import meco.logger.MLog;
import meco.webkit.WebViewFactory;

public class VssUtil {
  public static final String TAG = "MecoSDK.VssUtil";

  public static String getGpuInfo() {
    try {
      ClassLoader loader = WebViewFactory.getProviderClassLoader();
      // Loads and initializes the class on every call; nothing is cached.
      Class<?> mecoProvider = Class.forName("com.android.meco.chromium.delegate.MecoCoreDelegate", true, loader);
      Object result = ReflectionUtil.invokeMethod(null, mecoProvider, "getGpuInfo", new Class[0], new Object[0]);
      // A result that is not a String, including null, also gives null.
      if (result instanceof String) {
        return (String) result;
      }
    } catch (Exception e) {
      MLog.e(TAG, "getGpuInfo:", e);
    }
    return null;
  }

  public static boolean onVssWarning(int level) {
    try {
      ClassLoader loader = WebViewFactory.getProviderClassLoader();
      Class<?> mecoProvider = Class.forName("com.android.meco.chromium.delegate.MecoCoreDelegate", true, loader);
      Object result = ReflectionUtil.invokeMethod(null, mecoProvider, "onVssWarning", new Class[]{int.class}, new Object[]{level});
      // A result that is not a Boolean, including null, also gives false.
      if (result instanceof Boolean) {
        return (Boolean) result;
      }
    } catch (Exception e) {
      MLog.e(TAG, "onVssWarning:", e);
    }
    return false;
  }
}
