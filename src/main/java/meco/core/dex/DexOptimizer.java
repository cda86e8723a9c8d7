package meco.core.dex;

import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;
import meco.logger.MLog;

/**
 * Has the runtime compile (dex2oat) a component apk ahead of its first load, off the caller's
 * thread, and tells whether that has happened.
 */
public class DexOptimizer {
    private static final String TAG = "Meco.DexOptimizer";
    private static final String THREAD_NAME = "Meco#DexOptimizer";

    private DexOptimizerDelegate delegate;

    public void setDelegate(DexOptimizerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * True once the runtime holds compiled code for the apk; false when it still needs dex2oat or
     * the file can't be read.
     */
    public boolean isOptimizedDex(String apkPath) {
        try {
            return !DexFile.isDexOptNeeded(apkPath);
        } catch (Exception e) {
            MLog.w(TAG, "isOptimizedDex: " + apkPath, e);
            return false;
        }
    }

    /**
     * Loads the apk once in a throwaway class loader on the delegate's single executor, which makes
     * the runtime compile it; start, success and failure go to the delegate's tracker.
     */
    public void runDexOptimizeTask(final String apkPath, final Context context) {
        // The delegate is read once into a local, so the task uses the one seen at call time even
        // if setDelegate runs later.
        final DexOptimizerDelegate delegate = this.delegate;
        if (delegate == null) {
            MLog.w(TAG, "runDexOptimizeTask: no delegate");
            return;
        }
        delegate.execBySingleExecutor(new Runnable() {
            @Override
            public void run() {
                delegate.trackMecoDex2oatStart();
                try {
                    File apk = new File(apkPath);
                    String odexPath = delegate.getOdexPath(apk);
                    // mkdirs also returns false when the directory already exists, so its result
                    // is not checked.
                    new File(odexPath).mkdirs();
                    // The loader is dropped right away; only creating it matters. Its parent is
                    // the app's loader, and null means no native library path.
                    new DexClassLoader(apkPath, odexPath, null, context.getClassLoader());
                    delegate.trackMecoDex2oatSuccess();
                } catch (Throwable t) {
                    MLog.e(TAG, "runDexOptimizeTask: " + apkPath, t);
                    // String.valueOf sends "null" rather than null when the throwable has no
                    // message.
                    delegate.trackMecoDex2oatFail(String.valueOf(t.getMessage()));
                }
            }
        }, THREAD_NAME);
    }
}
