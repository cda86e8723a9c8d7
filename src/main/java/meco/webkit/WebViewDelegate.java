/*
 * Serves as the delegate object that the Chromium provider's static factory receives, answering
 * its platform requests from Meco's own components. Drawing requests go through reflection on the
 * Canvas or through the ViewRootImplHelper field. Configuration and version queries go to
 * InternalMeco, and application, package and data-directory lookups go to WebViewFactory, so
 * WebViewFactory.setMecoPackage must have run before those lookups. Most forwarding methods log
 * any Throwable at info level and rethrow it unchanged. The functor draw, invoke and detach
 * methods log reflection failures and return normally.
 */
package meco.webkit;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import com.android.meco.base.utils.MecoProcessUtils;
import com.android.meco.base.utils.ProcessUtils;
import com.android.meco.base.utils.ReflectionUtil;

import java.lang.reflect.InvocationTargetException;

import meco.core.InternalMeco;
import meco.core.utils.MecoCoreUtil;
import meco.delegate.MecoGraphicsUtilsDelegate;
import meco.logger.MLog;
import meco.util.ResourceUtil;
import meco.util.ViewRootImplHelper;

public final class WebViewDelegate {
    /**
     * Holds this class's own fully qualified name.
     */
    private static final String DEF_DELEGATE_CLASS_NAME = "meco.webkit.WebViewDelegate";
    private static final String TAG = "Meco.WebViewDelegate";
    /**
     * One helper per delegate instance; the functor query, invoke and detach calls all go through
     * it.
     */
    private final ViewRootImplHelper viewRootImplHelper = new ViewRootImplHelper();

    /**
     * Passes a null completion callback to the three-argument form; anything that form lets escape
     * is logged and rethrown.
     */
    public void callDrawGlFunction(Canvas canvas, long functor)
    {
        try {
            callDrawGlFunction(canvas, functor, null);
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }


    }

    public void callDrawGlFunction(Canvas canvas, long functor, Runnable runnable)
    {
        // From Android N the Canvas method drawGLFunctor2 is looked up with a long and a Runnable
        // parameter. Older releases call callDrawGLFunction2 with only the long, so the Runnable
        // is dropped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ReflectionUtil.invokeVoidMethod(canvas, canvas.getClass(), "drawGLFunctor2", new Class[]{long.class, Runnable.class}, new Object[]{functor, runnable});
            } catch (NoSuchMethodException e) {
                // Reflection failures on either branch are logged as warnings and swallowed, so
                // the caller gets no signal that the functor was not drawn.
                MLog.w(TAG, "callDrawGlFunction: ", e);
            } catch (InvocationTargetException e) {
                MLog.w(TAG, "callDrawGlFunction: ", e);
            } catch (IllegalAccessException e) {
                MLog.w(TAG, "callDrawGlFunction: ", e);
            }
        } else {
            try {
                ReflectionUtil.invokeVoidMethod(canvas, canvas.getClass(), "callDrawGLFunction2", new Class[]{long.class}, new Object[]{functor});
            } catch (NoSuchMethodException e) {
                MLog.w(TAG, "callDrawGlFunction: ", e);
            } catch (InvocationTargetException e) {
                MLog.w(TAG, "callDrawGlFunction: ", e);
            } catch (IllegalAccessException e) {
                MLog.w(TAG, "callDrawGlFunction: ", e);
            }
        }
    }

    public boolean canInvokeDrawGlFunctor(View webView) {
        try {
            return viewRootImplHelper.canInvokeDrawGlFunctor(webView);
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }

    }

    /**
     * Failures to find or call the reflected detach method are logged as errors and ignored, so
     * the caller cannot tell whether the functor was detached.
     */
    public void detachDrawGlFunctor(View webView, long nativeDrawGLFunctor) {
        try {
            viewRootImplHelper.detachFunctor(webView, nativeDrawGLFunctor);
        } catch (NoSuchMethodException e) {
            MLog.e(TAG, "detachDrawGlFunctor: ", e);
        } catch (InvocationTargetException e) {
            MLog.e(TAG, "detachDrawGlFunctor: ", e);
        } catch (IllegalAccessException e) {
            MLog.e(TAG, "detachDrawGlFunctor: ", e);
        }

    }

    public void drawWebViewFunctor(Canvas canvas, int nativeDrawGLFunctor) {
        // Only Android S and later use the int functor path through Canvas.drawWebViewFunctor,
        // where any Exception is logged and swallowed. Calling below S throws a RuntimeException
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                ReflectionUtil.invokeMethod(canvas, canvas.getClass(), "drawWebViewFunctor", new Class[]{int.class}, new Object[]{nativeDrawGLFunctor});
            } catch (Exception e) {
                MLog.e(TAG, "drawWebViewFunctor:", e);
            }
        } else {
            throw new RuntimeException("Meco do not impl this func below Android S");
        }
    }

    /**
     * Has no effect; the context is left untouched.
     */
    public void addWebViewAssetPath(Context context) {
        //do nothing
    }

    /**
     * WebViewFactory throws AndroidRuntimeException here if setMecoPackage has not been called.
     */
    public Application getApplication() {
        try {
            return WebViewFactory.getApplication();
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }

    }

    /**
     * Looks up the key in InternalMeco's config delegate, passing defaultValue through unchanged.
     */
    public String getConfig(final String key, String defaultValue) {
        try {
            return InternalMeco.getInstance().getMecoConfigDelegate().getConfig(key, defaultValue);
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }
    }

    public boolean isFlowControl(String key, boolean deflt) {
        try {
            return InternalMeco.getInstance().getMecoConfigDelegate().isFlowControl(key, deflt);
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }
    }

    /**
     * Package info comes from WebView here, while getLoadedPackageInfo below reads the package
     * info that WebViewFactory caches from its MecoPackage.
     */
    public PackageInfo getCurrentWebViewPackage() {
        try {
            return WebView.getCurrentWebViewPackage();
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }
    }

    /**
     * Returns the configured suffix with the meco tag appended, or the meco tag alone when none
     * was set. For example, after WebViewFactory.setDataDirectorySuffix("app") this is "app_meco".
     */
    public String getDataDirectorySuffix() {
        try {
            return WebViewFactory.getDataDirectorySuffix();
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }

    }

    public String getErrorString(Context context, int errorCode) {
        try {
            return LegacyErrorStrings.getString(errorCode, context);
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }

    }

    /**
     * Function table addresses come from MecoGraphicsUtilsDelegate as raw longs. The throws clause
     * lets checked failures from it reach the caller after logging.
     */
    public long getDrawGLFunctionTable() throws Exception {
        try {
            return MecoGraphicsUtilsDelegate.getDrawGLFunctionTable();
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }

    }

    public long getDrawSWFunctionTable() throws Exception {
        try {
            return MecoGraphicsUtilsDelegate.getDrawSWFunctionTable();
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }

    }

    public PackageInfo getLoadedPackageInfo() {
        try {
            return WebViewFactory.getLoadedPackageInfo();
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }
    }

    /**
     * A package id of 0 is treated as not found and becomes a RuntimeException, which the catch
     * below logs and rethrows like any other failure.
     */
    public int getPackageId(Resources resources, String packageName) {
        try {
            int packageId = ResourceUtil.getPackageId(resources, packageName);
            if (packageId == 0) {
                throw new RuntimeException("Package not found: " + packageName);
            } else {
                return packageId;
            }
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }

    }

    /**
     * Always reports tracing as disabled.
     */
    public boolean isTraceTagEnabled() {
        return false;
    }

    /**
     * As with detach, reflection and class lookup failures are logged and swallowed.
     * waitForCompletion is handed to the helper unchanged.
     */
    public void invokeDrawGlFunctor(View webView, long nativeDrawGLFunctor, boolean waitForCompletion) {
        try {
            viewRootImplHelper.invokeFunctor(webView, nativeDrawGLFunctor, waitForCompletion);
        } catch (NoSuchMethodException e) {
            MLog.e(TAG, "invokeDrawGlFunctor: ", e);
        } catch (InvocationTargetException e) {
            MLog.e(TAG, "invokeDrawGlFunctor: ", e);
        } catch (IllegalAccessException e) {
            MLog.e(TAG, "invokeDrawGlFunctor: ", e);
        } catch (ClassNotFoundException e) {
            MLog.e(TAG, "invokeDrawGlFunctor: ", e);
        }
    }


    /**
     * Multi-process rendering is allowed only when every check passes, in this order. The
     * flow-control switch must be on, and the core version must be above 0.0.53. On Android R with
     * targetSdk R or higher, the core must be at least 500.3.1 in a 64-bit process or 0.3.1
     * otherwise. Finally, the system must report render processes enabled.
     */
    public boolean isMultiProcessEnabled() {
        try {
            boolean enableMecoRenderProcessABInCore = InternalMeco.getInstance().getMecoConfigDelegate().isFlowControl("ab_meco_enable_render_process_5550", false);
            if (!enableMecoRenderProcessABInCore) {
                MLog.i(TAG, "isMultiProcessEnabled: ab disable");
                return false;
            }
            // A comparison result of 0 or less means the core is at or below 0.0.53. For example,
            // 0.0.53 itself returns false, while 0.0.54 goes on to the next check.
            if (MecoCoreUtil.compareSemanticVersion(InternalMeco.getInstance().getCoreVersion(), "0.0.53") <= 0) {
                MLog.i(TAG, "isMultiProcessEnabled: do not support multi process under meco 53");
                return false;
            }
            // Android 11 及以上且 targetSdk >= 30 时，内核版本低于 0.3.1（64 位为 500.3.1）不支持多进程
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    InternalMeco.getInstance().getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
                // For example, a 64-bit process on core 500.3.0 stops here, while 500.3.1 goes on
                // to the system check.
                if ((ProcessUtils.is64Process() && MecoCoreUtil.compareSemanticVersion(
                        InternalMeco.getInstance().getCoreVersion(), "500.3.1") == -1) ||
                        !ProcessUtils.is64Process() && MecoCoreUtil.compareSemanticVersion(
                                InternalMeco.getInstance().getCoreVersion(), "0.3.1") == -1) {
                    MLog.i(TAG, "isMultiProcessEnabled: do not support multi process under meco 0.3.1/500.3.1 in Android 11");
                    return false;
                }
            }
            // The last gate is the system's own render-process setting, and its value is returned
            // directly.
            boolean androidSystemEnabled = MecoProcessUtils.isRenderProcessEnabled(InternalMeco.getInstance().getContext());
            if (!androidSystemEnabled) {
                MLog.i(TAG, "isMultiProcessEnabled: android system do not support multi process");
            }
            return androidSystemEnabled;
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }
    }

    /**
     * WebViewFactory returns 0 here without loading anything.
     */
    public int loadWebViewNativeLibraryFromPackage(String packageName, ClassLoader clazzLoader) {
        try {
            return WebViewFactory.loadWebViewNativeLibraryFromPackage(packageName, clazzLoader);
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }

    }

    public void onPostLibraryLoaded() {
        try {
            InternalMeco.getInstance().getMecoDelegate().getMecoApiProvider().onPostLibraryLoaded();
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }

    }

    /**
     * Only logs the call; the listener is neither stored nor called, so trace-change events never
     * reach it.
     */
    public void setOnTraceEnabledChangeListener(final OnTraceEnabledChangeListener listener) {
        try {
            MLog.i(TAG, "setOnTraceEnabledChangeListener");
        } catch (Throwable e) {
            MLog.i(TAG, e);
            throw e;
        }

    }


    /**
     * Callback type for trace state changes, accepted by setOnTraceEnabledChangeListener.
     */
    public interface OnTraceEnabledChangeListener {
        void onTraceEnabledChange(boolean enabled);
    }
}
