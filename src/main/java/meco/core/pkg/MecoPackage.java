/*
 * Wraps one Meco component archive, given its dex, odex and native library paths, and lazily turns
 * it into a ClassLoader. getClassLoader and preload both go through ensureLoad, so loading runs on
 * first use under the instance lock. In a render process the context's own loader is patched with
 * the archive; elsewhere a separate loader is created and class preloading is scheduled on it.
 * getPackageInfo parses the archive separately and points its ApplicationInfo at the same paths.
 */
package meco.core.pkg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.meco.base.config.MecoConfigDelegate;

import meco.core.InternalMeco;
import meco.core.MecoThreadExecutor;
import meco.core.utils.MecoDexUtils;
import meco.core.utils.ConfigDelegateHolder;
import meco.logger.MLog;

import org.json.JSONObject;

public abstract class MecoPackage {
    private static final String TAG = "Meco.MecoPackage";

    private Context context;
    private String dexPath;

    private String odexPath;
    private String jniLibsPath;

    /**
     * Volatile, so reads outside the lock, in getClassLoader and the scheduled preload task, see
     * what load wrote.
     */
    private volatile ClassLoader classLoader;

    private PackageInfo packageInfo;

    public MecoPackage(Context context, String dexPath, String odexPath, String jniLibsPath) {
        this.context = context;
        this.dexPath = dexPath;
        this.jniLibsPath = jniLibsPath;
        this.odexPath = odexPath;
    }

    /**
     * load repeats the null check; both lock the same instance, so the nested call re-enters.
     */
    private synchronized void ensureLoad() {
        if (classLoader != null) {
            return;
        }
        load();
    }

    private void preloadClass(ClassLoader classLoader) {
        try {
            // The experiment value maps a core version to a config key whose value lists class
            // names by comma: {"v":"k"} with core version v and k set to "a.B,c.D" loads a.B, then
            // c.D. A failing class is logged and skipped.
            String preloadClassJson = ConfigDelegateHolder.getMecoConfigDelegate().getMonikaExpValue("ab_meco_preload_class", "");
            if (!TextUtils.isEmpty(preloadClassJson)) {
                JSONObject ja = new JSONObject(preloadClassJson);
                String coreVersion = InternalMeco.getInstance().getCoreVersion();
                String preloadClassConfigKey = ja.optString(coreVersion);
                MLog.i(TAG, "preloadClass, preloadClassJson: %s, preloadClassConfigKey: %s", ja.toString(), preloadClassConfigKey);
                if (!TextUtils.isEmpty(preloadClassConfigKey)) {
                    String preloadClsNamesListStr = ConfigDelegateHolder.getMecoConfigDelegate().getConfig(preloadClassConfigKey, "");
                    if (!TextUtils.isEmpty(preloadClsNamesListStr)) {
                        MLog.i(TAG, "preloadClass");
                        String[] classNames = preloadClsNamesListStr.split(",");
                        if (classNames.length > 0) {
                            for (String className : classNames) {
                                try {
                                    classLoader.loadClass(className);
                                } catch (Throwable e) {
                                    MLog.w(TAG, "preloadClass, preload %s failed", className);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            MLog.e(TAG, "preloadClass, t:", t);
        }
    }

    public ClassLoader getClassLoader() {
        ensureLoad();
        return classLoader;
    }

    public Context getContext() {
        return context;
    }

    public PackageInfo getPackageInfo() {
        if (packageInfo != null) {
            return packageInfo;
        }

        // Cached on success; on failure the cache is reset and a RuntimeException thrown, so the
        // next call parses again.
        packageInfo = context.getPackageManager().getPackageArchiveInfo(dexPath, PackageManager.GET_ACTIVITIES |
                PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);

        if (packageInfo != null && packageInfo.applicationInfo != null) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // Points the source and native library directories at this package's own paths instead
            // of what parsing filled in.
            applicationInfo.sourceDir = dexPath;
            applicationInfo.publicSourceDir = dexPath;
            //noinspection ConstantConditions
            applicationInfo.nativeLibraryDir = jniLibsPath;

            return packageInfo;
        } else {
            packageInfo = null;
            throw new RuntimeException("get PackageInfo from apk fail");
        }
    }

    public synchronized void load() {
        if (classLoader != null) {
            return;
        }

        MLog.i(TAG, "load: begin");
        long begin = SystemClock.elapsedRealtime();
        try {
            if (InternalMeco.isRenderProcess(context)) {
                MLog.i(TAG, "load: in render process");
                // Set before patching, so if patching throws, the context loader stays and later
                // calls do not retry.
                classLoader = context.getClassLoader();
                BaseDexClassLoaderHookHelper.patchClassLoaderWithoutInstallAbi(
                        classLoader,
                        dexPath,
                        odexPath);
            } else {
                MLog.i(TAG, "load: in browser process");
                // If creation throws, the field stays null; getClassLoader then returns null and
                // the next call tries again.
                classLoader = MecoDexUtils.createClassLoader(context, dexPath, odexPath, jniLibsPath);

                MecoThreadExecutor.execScheduled(() -> preloadClass(classLoader), "MecoPackage#preloadClass", 0L);
            }
        } catch (Throwable t) {
            MLog.e(TAG, "load: create classLoader failed", t);
            MecoConfigDelegate configDelegate = ConfigDelegateHolder.getMecoConfigDelegate();
            // The failure goes to logHandledThrowable only when that experiment value parses as
            // true, ignoring case.
            if (configDelegate != null && Boolean.parseBoolean(configDelegate.getMonikaExpValue("ab_throw_meco_create_classloader_failed", "false"))) {
                configDelegate.logHandledThrowable(t);
            }
        }

        // Cost is logged whether or not loading succeeded.
        long end = SystemClock.elapsedRealtime();
        MLog.i(TAG, "createClassLoader cost: " + (end - begin));
    }

    public void preload() {
        ensureLoad();
    }

}
