/*
 * Process-wide singleton that queries an optional MecoShellProvider for version strings, the user
 * agent, crash info and extra data maps. When no provider is set, each getter returns a fallback
 * value: null for maps, -1 for the SDK version, and an empty string for strings. getMecoCrashInfo
 * is the only getter without a catch block. The others log a provider exception and return the
 * same fallback.
 */
package meco.logger;

import androidx.annotation.Nullable;

import java.util.Map;

public class MecoShell {
  public static final String TAG = "Meco.MecoShell";

  /**
   * Created eagerly when the class loads; the private constructor keeps this the only instance.
   */
  private static final MecoShell instance = new MecoShell();
  @Nullable
  private MecoShellProvider mecoShellProvider;

  private MecoShell() {

  }

  public static MecoShell getInstance() {
    return instance;
  }

  /**
   * Passing null detaches the provider and returns the getters to their fallback values.
   */
  public void setMecoShellProvider(MecoShellProvider mecoShellProvider) {
    this.mecoShellProvider = mecoShellProvider;
  }

  public Map<String, String> getCompExtraData() {
    if (mecoShellProvider != null) {
      try {
        return mecoShellProvider.getCompExtraData();
      } catch (Exception e) {
        MLog.e(TAG, "getCompExtraData failed: ", e);
      }
    }
    // Null means either no provider or a failed lookup; callers cannot tell which.
    return null;
  }

  public int getMecoSDKVersion() {
    if (mecoShellProvider != null) {
      try {
        return mecoShellProvider.getMecoSDKVersion();
      } catch (Exception e) {
        MLog.e(TAG, "getMecoSDKVersion failed: ", e);
      }
    }

    // -1 is returned when no SDK version could be obtained, whether the provider is missing or
    // threw.
    return -1;
  }

  // 获取core版本号
  public String getMecoCoreVersion() {
    if (mecoShellProvider != null) {
      try {
        return mecoShellProvider.getMecoCoreVersion();
      } catch (Exception e) {
        MLog.e(TAG, "getMecoCoreVersion failed: ", e);
      }
    }

    return "";
  }

  // 获取 chromium 版本号
  public String getChromiumVersion() {
    if (mecoShellProvider != null) {
      try {
        return mecoShellProvider.getChromiumVersion();
      } catch (Exception e) {
        MLog.e(TAG, "getChromiumVersion failed: ", e);
      }
    }

    return "";
  }

  // 获取 meco userAgent
  public String getMecoUserAgent() {
    if (mecoShellProvider != null) {
      try {
        return mecoShellProvider.getMecoUserAgent();
      } catch (Exception e) {
        MLog.e(TAG, "getMecoUserAgent failed: ", e);
      }
    }

    return "";
  }

  public String getMecoCrashInfo() {
    if (mecoShellProvider != null) {
      // An exception from the provider is not caught here and reaches the caller.
      return mecoShellProvider.getCrashInfo();
    }
    return "";
  }

  public Map<String, Long> getPageCpuTimeMap() {
    if (mecoShellProvider != null) {
      try {
        return mecoShellProvider.getPageCpuTimeMap();
      } catch (Exception e) {
        MLog.e(TAG, "getPageCpuTimeMap failed: ", e);
      }
    }

    // The map comes from the provider unchanged; null is returned when it is unset or throws.
    return null;
  }

}
