/*
 * Holds process-wide static slots for the Vita component system's collaborators and hands them out
 * through static getters. Some slots are filled by setters during startup, such as the provider,
 * manager, module provider and file managers, while others are built lazily with double-checked
 * locking, either directly or from the IVitaProvider. When a needed collaborator is still missing,
 * several getters report a Throwable, record the hit with DummyMonitor and return a fresh dummy
 * instead of null, so callers keep running; getModuleProvider throws instead. setVitaProvider must
 * therefore run before the provider-derived getters, or they fall back to dummies and retry on
 * later calls.
 */
package com.valdanor.pinduoduo.arch.vita.context;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.DummyIVitaProvider;
import com.valdanor.pinduoduo.arch.vita.DummyVitaManager;
import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.IFileSeparatePatchManager;
import com.valdanor.pinduoduo.arch.vita.IVitaFileManager;
import com.valdanor.pinduoduo.arch.vita.IVitaProvider;
import com.valdanor.pinduoduo.arch.vita.IVitaSecurity;
import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.arch.vita.backup.VitaBackup;
import com.valdanor.pinduoduo.arch.vita.backup.VitaBackupImpl;
import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.dummy.DummyConfigCenter;
import com.valdanor.pinduoduo.arch.vita.dummy.DummyErrorReporter;
import com.valdanor.pinduoduo.arch.vita.dummy.DummyFileSeparatePatchManager;
import com.valdanor.pinduoduo.arch.vita.dummy.DummyMonitor;
import com.valdanor.pinduoduo.arch.vita.dummy.DummyVitaFileManager;
import com.valdanor.pinduoduo.arch.vita.dummy.DummyVitaReporter;
import com.valdanor.pinduoduo.arch.vita.fs.ComponentFileSystem;
import com.valdanor.pinduoduo.arch.vita.fs.manifest.ManifestCache;
import com.valdanor.pinduoduo.arch.vita.module.ErrorTracker;
import com.valdanor.pinduoduo.arch.vita.module.ModuleProvider;
import com.valdanor.pinduoduo.arch.vita.module.Performance;
import com.valdanor.pinduoduo.arch.vita.module.SupportImageFormat;
import com.valdanor.pinduoduo.arch.vita.patch.ComponentPatchManager;
import com.valdanor.pinduoduo.arch.vita.reporter.ErrorReporter;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.vita.patch.inner.VitaCipher;

import java.io.File;

public class VitaContext {
    /**
     * Every slot is volatile so that the double-checked getters below see a fully published
     * instance when another thread created it.
     */
    private static volatile IVitaProvider vitaProvider;
    private static volatile VitaManager vitaManager;
    private static volatile VitaCipher vitaCipher;
    private static volatile SupportImageFormat supportImageFormat;
    private static volatile VitaBackup vitaBackup;
    private static volatile ComponentPatchManager componentPatchManager;
    private static volatile ManifestCache manifestCache;
    private static volatile IVitaSecurity vitaSecurity;
    private static volatile IConfigCenter configCenter;
    private static volatile VitaManager.IVitaReporter vitaReporter;
    private static volatile ErrorReporter errorReporter;
    private static volatile File componentDir;
    private static volatile File lockFileDir;
    private static volatile IVitaFileManager vitaFileManager;
    private static volatile IFileSeparatePatchManager fileSeparatePatchManager;
    private static volatile ComponentFileSystem componentFileSystem;
    private static volatile ModuleProvider moduleProvider;
    private static volatile Performance performance;

    @NonNull
    public static Application getApplication() {
        // Goes through getVitaProvider, so before setVitaProvider this asks a newly created
        // DummyIVitaProvider for the application.
        return getVitaProvider().getApplication();
    }

    @NonNull
    public static Context getApplicationContext() {
        return getApplication().getApplicationContext();
    }

    public static void setVitaProvider(@NonNull IVitaProvider provider) {
        vitaProvider = provider;
    }

    @NonNull
    public static IVitaProvider getVitaProvider() {
        // The dummy is not stored, so each call before setVitaProvider gets a new one and the real
        // provider takes effect as soon as it is set.
        if (vitaProvider == null) {
            return new DummyIVitaProvider();
        }
        return vitaProvider;
    }

    public static boolean isDebug() {
        return getVitaProvider().isDebug();
    }

    @NonNull
    public static VitaCipher getVitaCipher() {
        // Built once from whatever getVitaSecurity returns on the first call, which is null if no
        // provider is set yet, and never rebuilt afterwards.
        if (vitaCipher == null) {
            synchronized (VitaCipher.class) {
                if (vitaCipher == null) {
                    vitaCipher = new VitaCipher(getVitaSecurity());
                }
            }
        }
        return vitaCipher;
    }

    public static void setSupportImageFormat(@NonNull SupportImageFormat format) {
        supportImageFormat = format;
    }

    @NonNull
    public static SupportImageFormat getSupportImageFormat() {
        if (supportImageFormat != null) {
            return supportImageFormat;
        }
        synchronized (SupportImageFormat.class) {
            if (supportImageFormat != null) {
                return supportImageFormat;
            }
            // Default when no format was set: all three flags false. A later setSupportImageFormat
            // still replaces it, because the setter writes the slot directly.
            supportImageFormat = new SupportImageFormat(false, false, false);
        }
        return supportImageFormat;
    }

    @Deprecated
    @NonNull
    public static VitaManager getVitaManager() {
        if (vitaManager != null) {
            return vitaManager;
        }
        // Nothing is cached on this path, so each call before setVitaManager reports again and
        // builds a new DummyVitaManager over a dummy provider.
        getErrorReporter().onCaughtThrowable(new Throwable("DummyVitaManager"));
        DummyMonitor.onHitDummyClass("DummyVitaManager");
        return new DummyVitaManager(new DummyIVitaProvider());
    }

    @NonNull
    public static VitaBackup getVitaBackup() {
        if (vitaBackup != null) {
            return vitaBackup;
        }
        synchronized (VitaBackup.class) {
            if (vitaBackup != null) {
                return vitaBackup;
            }
            vitaBackup = new VitaBackupImpl();
        }
        return vitaBackup;
    }

    public static void setVitaManager(@NonNull VitaManager manager) {
        vitaManager = manager;
    }

    public static ComponentPatchManager getComponentPatchManager() {
        if (componentPatchManager != null) {
            return componentPatchManager;
        }
        synchronized (ComponentPatchManager.class) {
            if (componentPatchManager != null) {
                return componentPatchManager;
            }
            componentPatchManager = new ComponentPatchManager();
        }
        return componentPatchManager;
    }

    @NonNull
    public static ManifestCache getManifestCache() {
        if (manifestCache != null) {
            return manifestCache;
        }
        synchronized (ManifestCache.class) {
            if (manifestCache != null) {
                return manifestCache;
            }
            manifestCache = new ManifestCache();
        }
        return manifestCache;
    }

    @NonNull
    public static File getComponentDir() {
        if (null != componentDir) {
            return componentDir;
        }
        // Shares the VitaContext.class monitor with getLockFileDir, which calls this method while
        // already holding it; this works because Java monitors are reentrant.
        synchronized (VitaContext.class) {
            if (null == componentDir) {
                // Resolves to a ".components" directory under the application's files dir, so a
                // real Application must be available by this point.
                componentDir = new File(getApplication().getFilesDir(), ".components");
                // A plain file sitting on the path is removed first, otherwise mkdirs could not
                // create a directory there.
                if (componentDir.isFile()) {
                    CommandCommands.deleteFile(componentDir, "VitaContext#getComponentDir");
                }
                if (!componentDir.exists()) {
                    componentDir.mkdirs();
                }
            }
        }
        return componentDir;
    }

    @NonNull
    public static File getLockFileDir() {
        if (null != lockFileDir) {
            return lockFileDir;
        }
        synchronized (VitaContext.class) {
            if (null == lockFileDir) {
                // Nested inside the component directory, so the first call here also creates that
                // directory through getComponentDir.
                lockFileDir = new File(getComponentDir(), ".newLocker");
                if (lockFileDir.isFile()) {
                    CommandCommands.deleteFile(lockFileDir, "VitaContext#getLockFileDir");
                }
                if (!lockFileDir.exists()) {
                    lockFileDir.mkdirs();
                }
            }
        }
        return lockFileDir;
    }


    @Nullable
    public static IVitaSecurity getVitaSecurity() {
        if (vitaSecurity != null) {
            return vitaSecurity;
        }
        synchronized (IVitaSecurity.class) {
            if (vitaSecurity != null) {
                return vitaSecurity;
            }
            // With no provider yet the slot stays null and null is returned; a later call retries
            // once setVitaProvider has run.
            if (vitaProvider != null) {
                vitaSecurity = vitaProvider.provideVitaSecurity();
            }
        }
        return vitaSecurity;
    }

    @NonNull
    public static IConfigCenter getConfigCenter() {
        // The lazy fetch is only tried when a provider exists; if the provider itself returns null
        // the slot stays null and the next call tries again.
        if (configCenter == null && vitaProvider != null) {
            synchronized (IConfigCenter.class) {
                if (configCenter == null) {
                    configCenter = vitaProvider.provideConfigCenter();
                }
            }
        }
        if (configCenter != null) {
            return configCenter;
        }
        // Each fallback call reports once more and returns a new DummyConfigCenter, rather than
        // caching the dummy.
        getErrorReporter().onCaughtThrowable(new Throwable("DummyConfigCenter"));
        DummyMonitor.onHitDummyClass("DummyConfigCenter");
        return new DummyConfigCenter();
    }

    @NonNull
    public static VitaManager.IVitaReporter getVitaReporter() {
        // Same lazy fetch and dummy fallback as getConfigCenter, using its own class monitor.
        if (vitaReporter == null && vitaProvider != null) {
            synchronized (VitaManager.IVitaReporter.class) {
                if (vitaReporter == null) {
                    vitaReporter = vitaProvider.provideVitaReporter();
                }
            }
        }
        if (vitaReporter != null) {
            return vitaReporter;
        }
        getErrorReporter().onCaughtThrowable(new Throwable("DummyVitaReporter"));
        DummyMonitor.onHitDummyClass("DummyVitaReporter");
        return new DummyVitaReporter();
    }

    @NonNull
    public static ErrorReporter getErrorReporter() {
        if (errorReporter != null) {
            return errorReporter;
        }
        synchronized (ErrorReporter.class) {
            if (errorReporter != null) {
                return errorReporter;
            }
            if (vitaProvider != null) {
                errorReporter = vitaProvider.provideErrorReporter();
            }
        }
        if (errorReporter != null) {
            return errorReporter;
        }
        // This fallback cannot report through an error reporter, since that is the missing piece,
        // so it only records the dummy hit.
        DummyMonitor.onHitDummyClass("DummyErrorReporter");
        return new DummyErrorReporter();
    }

    public static void setFileSeparatePatchManager(@NonNull IFileSeparatePatchManager fileSeparatePatchManager) {
        VitaContext.fileSeparatePatchManager = fileSeparatePatchManager;
    }

    @NonNull
    public static IFileSeparatePatchManager getFileSeparatePatchManager() {
        if (fileSeparatePatchManager != null) {
            return fileSeparatePatchManager;
        }
        getErrorReporter().onCaughtThrowable(new Throwable("DummyFileSeparatePatchManager"));
        DummyMonitor.onHitDummyClass("DummyFileSeparatePatchManager");
        return new DummyFileSeparatePatchManager();
    }

    public static void setVitaFileManager(@NonNull IVitaFileManager fileManager) {
        vitaFileManager = fileManager;
    }

    @NonNull
    public static IVitaFileManager getVitaFileManager() {
        if (vitaFileManager != null) {
            return vitaFileManager;
        }
        getErrorReporter().onCaughtThrowable(new Throwable("DummyVitaFileManager"));
        DummyMonitor.onHitDummyClass("DummyVitaFileManager");
        return new DummyVitaFileManager();
    }

    @NonNull
    public static VitaClient getVitaClient() {
        // The client, file system and error tracker all come from the module provider, so these
        // getters throw until setModuleProvider has run.
        return getModuleProvider().provideVitaClient();
    }

    @Deprecated
    @NonNull
    public static ComponentFileSystem componentFileSystem() {
        return getModuleProvider().compFileSystem();
    }

    @NonNull
    public static ErrorTracker getErrorTracker() {
        return getModuleProvider().errorTracker();
    }

    public static void setModuleProvider(@NonNull ModuleProvider provider) {
        // The first provider wins: later calls are ignored silently, even when they pass a
        // different instance.
        if (moduleProvider != null) {
            return;
        }
        moduleProvider = provider;
    }

    @NonNull
    public static ModuleProvider getModuleProvider() {
        if (moduleProvider == null) {
            // No dummy fallback here; every call before setModuleProvider throws a
            // RuntimeException.
            throw new RuntimeException("null module provider");
        } else {
            return moduleProvider;
        }
    }

    @NonNull
    public static Performance getPerformance() {
        if (performance == null) {
            synchronized (Performance.class) {
                if (performance == null) {
                    performance = new Performance();
                }
            }
        }
        return performance;
    }

}
