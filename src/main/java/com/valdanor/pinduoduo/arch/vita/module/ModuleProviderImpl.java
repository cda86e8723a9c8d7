package com.valdanor.pinduoduo.arch.vita.module;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.IForeground;
import com.valdanor.pinduoduo.arch.vita.IVitaDebugger;
import com.valdanor.pinduoduo.arch.vita.IVitaFileManager;
import com.valdanor.pinduoduo.arch.vita.IVitaProvider;
import com.valdanor.pinduoduo.arch.vita.VitaUriDebugger;
import com.valdanor.pinduoduo.arch.vita.VitaUriLoader;
import com.valdanor.pinduoduo.arch.vita.VitaUriManager;
import com.valdanor.pinduoduo.arch.vita.cleaner.VitaCleaner;
import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.PushPullVitaClient;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.VitaClientWrapper;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.database.VitaDatabaseProvider;
import com.valdanor.pinduoduo.arch.vita.database.VitaDatabaseProviderImpl;
import com.valdanor.pinduoduo.arch.vita.fs.ComponentFileSystem;
import com.valdanor.pinduoduo.arch.vita.fs.index.IndexComponentManager;
import com.valdanor.pinduoduo.arch.vita.fs.local.DefaultLocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.inner.AutoDownloadCompHelper;
import com.valdanor.pinduoduo.arch.vita.inner.PMMErrorTracker;
import com.valdanor.pinduoduo.arch.vita.inner.VitaDebugger;
import com.valdanor.pinduoduo.arch.vita.inner.VitaFetcherImpl;
import com.valdanor.pinduoduo.arch.vita.record.access.VitaAccessRecorder;
import com.valdanor.pinduoduo.arch.vita.record.version.VitaVersionRecorder;
import com.valdanor.pinduoduo.arch.vita.so.VirtualVersions;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.arch.vita.uri.VitaUriDebuggerImpl;
import com.valdanor.pinduoduo.arch.vita.uri.VitaUriLoaderImpl;
import com.valdanor.pinduoduo.arch.vita.uri.VitaUriManagerImpl;
import com.valdanor.pinduoduo.vita.module.helper.VitaClientFactory;

/**
 * Builds each module of the manager on first use, from the provider and the other modules, and
 * keeps it for the life of the process.
 */
public class ModuleProviderImpl implements ModuleProvider {

    /**
     * Each field stays null until its getter first runs, and only the getters write it.
     */
    private ComponentFileSystem compFileSystem;
    private CompMetaInfoUpdater compMetaInfoUpdater;
    private CompPatrolman compPatrolman;
    private ErrorTracker errorTracker;
    private FirstHitManager firstHitManager;
    private IForeground foreground;
    private LocalCompInfoManager localCompInfoManager;
    private LowPower lowPower;
    /**
     * This flag is separate because the provider may answer null, and a null field alone would not
     * record that it was asked.
     */
    private boolean lowPowerAsked;
    private VitaClient vitaClient;
    private IVitaMMKV sharedMMKV;
    private VersionControl versionControl;
    private VirtualVersions virtualVersions;
    private VitaAccessRecorder vitaAccessRecorder;
    private VitaDatabaseProvider vitaDatabaseProvider;
    private IVitaDebugger vitaDebugger;
    private VitaFetcherImpl vitaFetcher;
    private VitaUriDebugger vitaUriDebugger;
    private VitaUriLoader vitaUriLoader;
    private VitaUriManager vitaUriManager;
    private VitaVersionRecorder vitaVersionRecorder;

    /**
     * These read VitaContext on every call and don't cache, so a module gets whatever it holds
     * when that module is built.
     */
    private static IVitaProvider provider() {
        return VitaContext.getVitaProvider();
    }

    private static IVitaFileManager fileManager() {
        return VitaContext.getVitaFileManager();
    }

    private static IConfigCenter configCenter() {
        return VitaContext.getConfigCenter();
    }

    /**
     * Every getter locks this one monitor. Java monitors are reentrant, so a getter can call
     * others to build its dependencies first, and concurrent callers never build the same module
     * twice.
     */
    @NonNull
    @Override
    public synchronized ComponentFileSystem compFileSystem() {
        if (compFileSystem == null) {
            compFileSystem = new ComponentFileSystem(localCompInfoManager(), fileManager());
        }
        return compFileSystem;
    }

    @NonNull
    @Override
    public synchronized CompMetaInfoUpdater compMetaInfoUpdater() {
        if (compMetaInfoUpdater == null) {
            // Builds the local record, virtual versions, foreground and client first if they don't
            // exist yet.
            compMetaInfoUpdater = new CompMetaInfoUpdater(localCompInfoManager(), virtualVersions(), fileManager(),
                    foreground(), configCenter(), provideVitaClient());
        }
        return compMetaInfoUpdater;
    }

    @NonNull
    @Override
    public synchronized CompPatrolman compPatrolman() {
        if (compPatrolman == null) {
            // Callers always get the wrapper, never the default patrolman itself.
            compPatrolman = new CompPatrolmanWrapper(
                    new DefaultCompPatrolman(compFileSystem(), localCompInfoManager(), foreground()));
        }
        return compPatrolman;
    }

    @NonNull
    @Override
    public synchronized ErrorTracker errorTracker() {
        if (errorTracker == null) {
            errorTracker = new PMMErrorTracker();
        }
        return errorTracker;
    }

    @NonNull
    @Override
    public synchronized FirstHitManager firstHitManager() {
        if (firstHitManager == null) {
            firstHitManager = new FirstHitManagerImpl(fileManager());
        }
        return firstHitManager;
    }

    @NonNull
    @Override
    public synchronized IForeground foreground() {
        if (foreground == null) {
            foreground = provider().provideForeground();
        }
        return foreground;
    }

    /**
     * Not synchronized because it keeps no field here and returns what
     * AutoDownloadCompHelper.get() gives.
     */
    @NonNull
    @Override
    public IndexComponentManager indexFileManager() {
        return AutoDownloadCompHelper.get();
    }

    @NonNull
    @Override
    public synchronized LocalCompInfoManager localCompInfoManager() {
        if (localCompInfoManager == null) {
            localCompInfoManager = new DefaultLocalCompInfoManager();
        }
        return localCompInfoManager;
    }

    /**
     * May return null, and the fetcher is built with whatever the provider gave.
     */
    @Nullable
    @Override
    public synchronized LowPower lowPower() {
        if (!lowPowerAsked) {
            lowPower = provider().provideLowPower();
            lowPowerAsked = true;
        }
        return lowPower;
    }

    @NonNull
    @Override
    public synchronized VitaClient provideVitaClient() {
        // The factory receives this provider and may ask it for other modules while the lock is
        // held.
        if (vitaClient == null) {
            vitaClient = new VitaClientWrapper(new PushPullVitaClient(), VitaClientFactory.createVitaClient(this));
        }
        return vitaClient;
    }

    @NonNull
    @Override
    public synchronized IVitaMMKV sharedMMKV() {
        if (sharedMMKV == null) {
            // All callers share this one store.
            sharedMMKV = provider().provideMmkv("vita_shared", true, null);
        }
        return sharedMMKV;
    }

    @NonNull
    @Override
    public synchronized VersionControl versionControl() {
        if (versionControl == null) {
            versionControl = new VersionControl();
        }
        return versionControl;
    }

    @NonNull
    @Override
    public synchronized VirtualVersions virtualVersions() {
        if (virtualVersions == null) {
            virtualVersions = new VirtualVersions();
        }
        return virtualVersions;
    }

    @NonNull
    @Override
    public synchronized VitaAccessRecorder vitaAccessRecorder() {
        if (vitaAccessRecorder == null) {
            vitaAccessRecorder = new VitaAccessRecorder(vitaDatabaseProvider());
        }
        return vitaAccessRecorder;
    }

    /**
     * Not synchronized because the cleaner comes from its own getInstance, not from a field here.
     */
    @NonNull
    @Override
    public VitaCleaner vitaCleaner() {
        return VitaCleanerImpl.getInstance();
    }

    @NonNull
    @Override
    public synchronized VitaDatabaseProvider vitaDatabaseProvider() {
        if (vitaDatabaseProvider == null) {
            vitaDatabaseProvider = new VitaDatabaseProviderImpl();
        }
        return vitaDatabaseProvider;
    }

    @NonNull
    @Override
    public synchronized IVitaDebugger vitaDebugger() {
        if (vitaDebugger == null) {
            vitaDebugger = new VitaDebugger();
        }
        return vitaDebugger;
    }

    @NonNull
    @Override
    public synchronized VitaFetcher vitaFetcher() {
        if (vitaFetcher == null) {
            // fileManager, configCenter and the patch manager come from VitaContext, and the rest
            // are built here first; lowPower may be null.
            vitaFetcher = new VitaFetcherImpl(fileManager(), virtualVersions(), foreground(), indexFileManager(),
                    lowPower(), configCenter(), localCompInfoManager(), firstHitManager(), vitaDebugger(),
                    VitaContext.getFileSeparatePatchManager());
        }
        return vitaFetcher;
    }

    /**
     * The fetcher updates too, so both roles are one object.
     */
    @NonNull
    @Override
    public VitaUpdater vitaUpdater() {
        // Throws ClassCastException unless VitaFetcherImpl implements VitaUpdater; calling
        // vitaFetcher() also builds it on first use.
        return (VitaUpdater) vitaFetcher();
    }

    @NonNull
    @Override
    public synchronized VitaUriDebugger vitaUriDebugger() {
        if (vitaUriDebugger == null) {
            vitaUriDebugger = new VitaUriDebuggerImpl(vitaDebugger());
        }
        return vitaUriDebugger;
    }

    @NonNull
    @Override
    public synchronized VitaUriLoader vitaUriLoader() {
        if (vitaUriLoader == null) {
            vitaUriLoader = new VitaUriLoaderImpl(vitaUriManager(), vitaUriDebugger(), versionControl(),
                    localCompInfoManager(), errorTracker());
        }
        return vitaUriLoader;
    }

    @NonNull
    @Override
    public synchronized VitaUriManager vitaUriManager() {
        if (vitaUriManager == null) {
            vitaUriManager = new VitaUriManagerImpl(vitaDatabaseProvider(), localCompInfoManager());
        }
        return vitaUriManager;
    }

    @NonNull
    @Override
    public synchronized VitaVersionRecorder vitaVersionRecorder() {
        if (vitaVersionRecorder == null) {
            // Shares the one database provider with the access recorder and the URI manager.
            vitaVersionRecorder = new VitaVersionRecorder(vitaDatabaseProvider(), localCompInfoManager());
        }
        return vitaVersionRecorder;
    }
}
