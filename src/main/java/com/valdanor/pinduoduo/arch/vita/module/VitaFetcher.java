package com.valdanor.pinduoduo.arch.vita.module;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.model.CompDownloadInfo;
import com.valdanor.pinduoduo.arch.vita.model.FetchRequestInfo;

/**
 * Fetches components on request and keeps the download priority of each.
 */
public interface VitaFetcher {

    /**
     * Implementations must also implement VitaUpdater, since ModuleProviderImpl casts the fetcher
     * to it.
     */
    void fetch(@NonNull FetchRequestInfo fetchRequestInfo);

    void setDownloadImmediately(@NonNull String compKey, boolean downloadImmediately);

    boolean getDownloadImmediately(@NonNull String compKey);

    int getDownloadPriority(@NonNull String compKey);

    void onCompDownload(@NonNull CompDownloadInfo downloadInfo, boolean isDowngrade, boolean isDiffMode,
                        @NonNull String diffMode);
}
