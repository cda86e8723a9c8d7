package com.valdanor.pinduoduo.upgrade.task;

import androidx.annotation.Nullable;

/**
 * How the upgrade flow downloads its package.
 */
public interface IrisDownloadTypes {

    /**
     * Looks at the download kept from an earlier run.
     */
    void init(@Nullable String downloadId, boolean checkUpgrade);

    void downloadFile(UpgradeTask task);

    /**
     * The finished download of the given id, or null when there is none to install.
     */
    @Nullable
    TaskInfo2 readyForInstall(@Nullable String downloadId);

    /**
     * Forgets the download of the given id and deletes its file.
     */
    void clean(@Nullable String downloadId);

    /**
     * A downloaded package: url is the file's path, time its size in bytes, resumable whether it
     * is complete.
     */
    class TaskInfo2 {
        public final String id;
        public final String url;
        public final long time;
        /**
         * True for every TaskInfo2 that IrisDownloadChecker returns.
         */
        public final boolean resumable;

        /**
         * All fields are final, so a TaskInfo2 never changes after construction.
         */
        public TaskInfo2(String id, String url, long time, boolean resumable) {
            this.id = id;
            this.url = url;
            this.time = time;
            this.resumable = resumable;
        }
    }
}
