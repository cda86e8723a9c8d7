/*
 * Interface through which the module obtains its shared collaborators: file system, metadata
 * updater, patrol, error tracking, first-hit tracking, network client, storage, version handling,
 * recorders, cleaner, debuggers and URI handling. Implementations decide how each instance is
 * created and whether it is shared.
 */
package com.valdanor.pinduoduo.arch.vita.module;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.IForeground;
import com.valdanor.pinduoduo.arch.vita.IVitaDebugger;
import com.valdanor.pinduoduo.arch.vita.VitaUriDebugger;
import com.valdanor.pinduoduo.arch.vita.VitaUriLoader;
import com.valdanor.pinduoduo.arch.vita.VitaUriManager;
import com.valdanor.pinduoduo.arch.vita.cleaner.VitaCleaner;
import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.database.VitaDatabaseProvider;
import com.valdanor.pinduoduo.arch.vita.fs.ComponentFileSystem;
import com.valdanor.pinduoduo.arch.vita.fs.index.IndexComponentManager;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.record.access.VitaAccessRecorder;
import com.valdanor.pinduoduo.arch.vita.record.version.VitaVersionRecorder;
import com.valdanor.pinduoduo.arch.vita.so.VirtualVersions;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;

public interface ModuleProvider {
    @NonNull
    ComponentFileSystem compFileSystem();

    /**
     * Supplies the updater whose checkUpdate performs the one-time metadata refresh.
     */
    @NonNull
    CompMetaInfoUpdater compMetaInfoUpdater();

    /**
     * Supplies the patrol whose startPatrol schedules the delayed read test.
     */
    @NonNull
    CompPatrolman compPatrolman();

    @NonNull
    ErrorTracker errorTracker();

    @NonNull
    FirstHitManager firstHitManager();

    @NonNull
    IForeground foreground();

    @NonNull
    IndexComponentManager indexFileManager();

    @NonNull
    LocalCompInfoManager localCompInfoManager();

    @Nullable
    LowPower lowPower();

    @NonNull
    VitaClient provideVitaClient();

    @NonNull
    IVitaMMKV sharedMMKV();

    @NonNull
    VersionControl versionControl();

    @NonNull
    VirtualVersions virtualVersions();

    @NonNull
    VitaAccessRecorder vitaAccessRecorder();

    @NonNull
    VitaCleaner vitaCleaner();

    @NonNull
    VitaDatabaseProvider vitaDatabaseProvider();

    @NonNull
    IVitaDebugger vitaDebugger();

    @NonNull
    VitaFetcher vitaFetcher();

    @NonNull
    VitaUpdater vitaUpdater();

    @NonNull
    VitaUriDebugger vitaUriDebugger();

    @NonNull
    VitaUriLoader vitaUriLoader();

    @NonNull
    VitaUriManager vitaUriManager();

    @NonNull
    VitaVersionRecorder vitaVersionRecorder();
}
