package meco.core;

import android.os.Build;
import android.webkit.WebView;

import com.android.meco.base.utils.ReflectionUtil;
import com.android.meco.base.utils.TimecostRecord;

import meco.logger.MLog;

/**
 * Finds the class loader of the system WebView provider, but only when the system WebViewFactory
 * has already created its provider. It returns null when the provider is absent or on any error.
 */
public class MecoClassLoader {

  private static final String TAG = "Meco.MecoClassLoader";

  private static final String SYS_WEBVIEWFACTORY_PACKAGE = "android.webkit.WebViewFactory";

  private static final String WEBVIEWFACTORY_PROVIDER_FIELD_NAME = "sProviderInstance";

  private static final String WEBVIEWFACTORY_GETPROVIDER_METHOD_NAME = "getProvider";

  /**
   * The static sProviderInstance field is read reflectively; null means the system WebView has not
   * been loaded, so nothing is forced to load. On API 28 (P) and above, the public
   * WebView.getWebViewClassLoader is used. Below that, getProvider is invoked reflectively and the
   * provider object's own loader is returned. Every Throwable is logged and yields null, and the
   * elapsed time is logged in finally.
   */
  public static ClassLoader getSystemWebViewClassLoader() {
    ClassLoader result = null;
    TimecostRecord record = TimecostRecord.obtaion();
    try {
      Class<?> sysWebViewFactoryClass =
          Class.forName(SYS_WEBVIEWFACTORY_PACKAGE);
      Object sProviderInstance =
          ReflectionUtil.getFieldValue(
              sysWebViewFactoryClass, WEBVIEWFACTORY_PROVIDER_FIELD_NAME, null);
      if (sProviderInstance != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          result = WebView.getWebViewClassLoader();
        } else {
          Object providerInstance =
              ReflectionUtil.invokeMethod(
                  null,
                  WebView.class
                      .getClassLoader()
                      .loadClass(SYS_WEBVIEWFACTORY_PACKAGE),
                  WEBVIEWFACTORY_GETPROVIDER_METHOD_NAME,
                  null,
                  null);
          result = providerInstance.getClass().getClassLoader();
        }
      } else {
        MLog.d(TAG, "getSystemWebViewClassLoader: has not load system webview");
      }
    } catch (Throwable e) {
      MLog.w(TAG, "getSystemWebViewClassLoader: ", e);
    } finally {
      MLog.d(TAG, "getSystemWebViewClassLoader: timecost %d", record.recycle());
    }

    return result;
  }
}
