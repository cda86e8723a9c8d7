/*
 * Creates and caches one WebViewFactoryProvider, loading the Chromium factory class through the
 * class loader of the MecoPackage given to setMecoPackage. getProvider does the first creation
 * under sProviderLock after checking the disabled flag. On Lollipop and older it instantiates the
 * class directly; on newer releases it calls the class's static create method with a new
 * WebViewDelegate. The same lock guards the data directory suffix, the disabled flag and the
 * cached PackageInfo, and disableWebView and setDataDirectorySuffix must run before a provider
 * exists. On creation failure a config value chooses between rethrowing and downgrading to the
 * system WebView.
 */
package meco.webkit;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import java.io.File;
import java.lang.reflect.Method;

import meco.core.InternalMeco;
import meco.core.pkg.MecoPackage;
import meco.logger.MLog;
import meco.statistic.idkey.impl.ChromiumVersionCoverageReport;

public final class WebViewFactory {
    private static final String TAG = "WebViewFactory";

    private static final String CHROMIUM_WEBVIEW_FACTORY =
            "com.android.webview.chromium.WebViewChromiumFactoryProvider";

    private static final String CHROMIUM_WEBVIEW_FACTORY_METHOD = "create";
    /**
     * Tag appended to any custom data directory suffix, and used alone as the default suffix.
     */
    private static final String MECO_DIR_SUFFIX = "meco";
    /**
     * Guards the provider instance and the settings that must be fixed before it is created.
     */
    private static final Object sProviderLock = new Object();
    private static String sDataDirectorySuffix;
    private static PackageInfo sPackageInfo;
    private static boolean sWebViewDisabled;

    /**
     * Set by setMecoPackage without locking. Every method that needs its context, class loader or
     * package info checks it first through ensureMecoLoader.
     */
    @SuppressLint("StaticFieldLeak")
    private static MecoPackage mecoPackage;

    /**
     * Cached provider; once it is non-null, disabling WebView or setting the suffix throws
     * IllegalStateException.
     */
    private static WebViewFactoryProvider sProviderInstance;

    /**
     * Path for Lollipop and older: the class needs an accessible no-argument constructor, and any
     * failure is wrapped in AndroidRuntimeException.
     */
    private static WebViewFactoryProvider createProviderForL(Class<WebViewFactoryProvider> providerClass) {
        WebViewFactoryProvider provider = null;
        try {
            provider = providerClass.newInstance();
            MLog.i(TAG, "createProviderForL, Loaded provider: " + provider);
            return provider;
        } catch (Exception e) {
            MLog.e(TAG, "error instantiating provider", e);
            throw new AndroidRuntimeException(e);
        }

    }

    public static void disableWebView() {
        synchronized (sProviderLock) {
            if (sProviderInstance != null) throw new IllegalStateException("Can't disable WebView: WebView already initialized");
            sWebViewDisabled = true;
        }

    }

    private static void ensureMecoLoader() {
        if (mecoPackage == null) {
            throw new AndroidRuntimeException("call setMecoPackage first");
        }
    }

    public static Application getApplication() {
        ensureMecoLoader();
        return (Application) mecoPackage.getContext().getApplicationContext();
    }

    /**
     * A null or empty suffix falls back to the meco tag, so the result is never empty.
     */
    public static String getDataDirectorySuffix() {
        synchronized (sProviderLock) {
            if (!TextUtils.isEmpty(sDataDirectorySuffix)) {
                return sDataDirectorySuffix;
            } else {
                return MECO_DIR_SUFFIX;
            }
        }
    }

    public static PackageInfo getLoadedPackageInfo() {
        synchronized (sProviderLock) {
            // Package info is read from mecoPackage once and then cached, so later calls return
            // the same object even if setMecoPackage is called again.
            if (sPackageInfo == null) {
                ensureMecoLoader();
                sPackageInfo = mecoPackage.getPackageInfo();
            }
            return sPackageInfo;
        }
    }

    public static WebViewFactoryProvider getProvider() {
        synchronized (sProviderLock) {
            // If we have a provider instance, return that.
            if (sProviderInstance != null) return sProviderInstance;

            if (!isWebViewSupported()) {
                // Device doesn't support WebView; don't try to load it, just throw.
                throw new UnsupportedOperationException();
            }

            if (sWebViewDisabled) {
                // WebView was explicitly disabled, so throw an exception.
                throw new IllegalStateException("WebView.disableWebView() was called: WebView is disabled");
            }

            // Class loading errors are wrapped in AndroidRuntimeException before the try below, so
            // they never reach the downgrade handling.
            Class<WebViewFactoryProvider> providerClass = getProviderClass();
            try {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    sProviderInstance = createProviderForL(providerClass);
                } else {
                    // getWebViewFactoryProvider returns null when the class has no
                    // create(WebViewDelegate) method. The instance then stays unset, and the next
                    // call tries again.
                    sProviderInstance = getWebViewFactoryProvider(providerClass);
                }
            } catch (Throwable e) {
                // On failure, the getMonikaExpValue result for mc_enable_meco_init_downgrade is
                // parsed as a boolean. If true, the error goes to downgradeToSystem and the method
                // returns null; otherwise the error is rethrown.
                boolean downgrade = Boolean.parseBoolean(InternalMeco.getInstance().getMecoDelegate().getMecoConfigDelegate().getMonikaExpValue("mc_enable_meco_init_downgrade", "false"));
                if (downgrade) {
                    InternalMeco.getInstance().getMecoDelegate().downgradeToSystem(e);
                    MLog.i(TAG, "meco downgrade to system webview");
                } else {
                    throw e;
                }
            }
            // The Chromium version is reported only when a provider was actually created.
            if(sProviderInstance != null){
                ChromiumVersionCoverageReport.report(sProviderInstance.getChromiumVersion());
            }
            return sProviderInstance;
        }

    }

    private static Class<WebViewFactoryProvider> getProviderClass() {
        ClassLoader clazzLoader = getProviderClassLoader();
        try {
            return getWebViewProviderClass(clazzLoader);
        } catch (ClassNotFoundException e) {
            MLog.e(TAG, "error loading provider", e);
            throw new AndroidRuntimeException(e);
        }
    }

    public static ClassLoader getProviderClassLoader() {
        ensureMecoLoader();
        return mecoPackage.getClassLoader();
    }

    /**
     * A missing create method is only logged and yields null, while a create method that throws is
     * wrapped in AndroidRuntimeException.
     */
    private static WebViewFactoryProvider getWebViewFactoryProvider(Class<WebViewFactoryProvider> providerClass) {
        Method staticFactory = null;
        try {
            staticFactory = providerClass.getMethod(CHROMIUM_WEBVIEW_FACTORY_METHOD, new Class[]{WebViewDelegate.class});
        } catch (Exception e) {
            MLog.e(TAG, "error instantiating provider with static factory method", e);
        }

        if (staticFactory != null) {
            try {
                // The static call takes a null receiver, and each new provider gets its own new
                // WebViewDelegate.
                WebViewFactoryProvider provider = (WebViewFactoryProvider) staticFactory.invoke(null, new Object[] { new WebViewDelegate()});
                MLog.i(TAG, "getWebViewFactoryProvider, Loaded provider: " + provider);
                return provider;
            } catch (Exception e) {
                MLog.e(TAG, "error instantiating provider", e);
                throw new AndroidRuntimeException(e);
            }
        }
        return null;
    }

    public static Class<WebViewFactoryProvider> getWebViewProviderClass(ClassLoader clazzLoader) throws ClassNotFoundException {
        // Passing true initializes the class on load, so its static initializers run during this
        // call inside the Meco class loader.
        return (Class<WebViewFactoryProvider>) Class.forName(CHROMIUM_WEBVIEW_FACTORY, true, clazzLoader);
    }

    /**
     * Always true, so getProvider never throws UnsupportedOperationException.
     */
    private static boolean isWebViewSupported() {
        return true;
    }

    public static int loadWebViewNativeLibraryFromPackage(String packageName, ClassLoader clazzLoader) {
        return 0;
    }

    /**
     * Stores the suffix with the meco tag, so "web" becomes "web_meco". A suffix containing the
     * file separator is rejected, and a null suffix fails on indexOf with NullPointerException.
     */
    public static void setDataDirectorySuffix(String suffix) {
        synchronized (sProviderLock) {
            if (sProviderInstance != null) {
                throw new IllegalStateException("Can't set data directory suffix: WebView already initialized");
            }
            if (suffix.indexOf(File.separatorChar) >= 0) {
                throw new IllegalArgumentException("Suffix " + suffix + " contains a path separator");
            }
            sDataDirectorySuffix = suffix + "_" + MECO_DIR_SUFFIX;
        }
    }

    /**
     * Must run before getProvider, getApplication, getLoadedPackageInfo or getProviderClassLoader.
     * The write does not take sProviderLock.
     */
    public static void setMecoPackage(MecoPackage mecoPackage) {
        WebViewFactory.mecoPackage = mecoPackage;
    }
}
