package meco.core;

import android.content.Context;
import android.text.TextUtils;

import app.util.StringHelper;

import meco.logger.MLog;
import meco.webkit.WebViewFactory;

/**
 * Fixed SDK version, minimum accepted core version, and the cached default user agent with Meco
 * tags appended.
 */
public final class VersionInfo {
  private static final int SDK_VERSION = 7;

  private static final String ACCEPTED_MIN_CORE_VERSION = "0.0.52";

  private static final String UA_MECO_SDK = "MecoSDK/";

  private static final String UA_MECO_CORE = "MecoCore/";

  private static final String TAG = "Meco.VersionInfo";

  private static volatile String defaultUserAgent;

  /**
   * Builds the user agent once and then returns the cached string, so later core-version changes
   * are not reflected. The result is "<system UA> MecoCore/<core> MecoSDK/<sdk>". For example, a
   * system UA "X" with core version "1.2.3" gives "X MecoCore/1.2.3 MecoSDK/7". With no component,
   * the core part is empty and the result is "X MecoCore/ MecoSDK/7".
   */
  public static String getDefaultUserAgent(Context context) {
    if (!TextUtils.isEmpty(defaultUserAgent)) {
      MLog.i(TAG, "getDefaultUserAgent: return mem cache");
      return defaultUserAgent;
    }
    MLog.i(TAG, "getDefaultUserAgent: real get");
    // append core and sdk version to the system webview UA
    defaultUserAgent = StringHelper.joinThree(WebViewFactory.getProvider()
            .getStatics()
            .getDefaultUserAgent(context),
        " ", UA_MECO_CORE).append(InternalMeco.getInstance().getCoreVersion())
        .append(" ")
        .append(UA_MECO_SDK)
        .append(InternalMeco.getInstance().getSdkVersion())
        .toString();
    return defaultUserAgent;
  }

  public static String getAcceptedMinCoreVersion() {
    return ACCEPTED_MIN_CORE_VERSION;
  }

  public static int getSdkVersion() {
    return SDK_VERSION;
  }
}
