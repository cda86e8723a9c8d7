/*
 * Runs one cache cleanup pass while holding the DownloadManager class lock. It first reports and
 * removes stored task records older than seven days whose ids are not in DownloadManager.tasks.
 * Then, when the AB flag allows it, it walks the default save directory. There it deletes regular
 * files that no record names and that IrisUtils reports unused, and sums the sizes of the files it
 * keeps. It ends by logging the elapsed time, the number of expired records found and the number
 * of files deleted.
 */
package app.iris.util;

import com.valdanor.core.ab.AbTest;

import iris.download.db.IrisInfo;
import iris.download.db.IrisInfoStore;

import download.core.IrisLog;

import java.io.File;
import java.util.ArrayList;

/**
 * Provide a task runner which clean not use caches and expired cache data.
 */
public final class CacheCleanTask implements Runnable {

    /**
     * Shared instance.
     */
    public static final CacheCleanTask INSTANCE = new CacheCleanTask();

    /**
     * Delete expired cache files and caches which not use anymore.
     */
    @Override
    public final void run() {
        // DnsManager.getDns initializes lazily under this same monitor, so a cleanup pass and that
        // initialization never interleave; the getDns calls below simply re-enter the lock this
        // thread already holds.
        synchronized (DownloadManager.class) {
            IrisLog.error("Iris.DownloadManager", "start cleanCacheDir");

            // The start time serves twice: as the base of the expiry cutoff (start minus
            // 604,800,000 ms) and for the cost in the final log.
            long start = System.currentTimeMillis();
            DnsManager.getDns();

            // 7 days
            ArrayList<IrisInfo> expired =
                    (ArrayList<IrisInfo>)
                            IrisInfoStore.getInstance().getExpired(start - 604800000L);
            for (IrisInfo info : expired) {
                if (null != info) {
                    // A record whose id is still a key in DownloadManager.tasks is left alone, so
                    // a task that is still tracked keeps its record however old it is.
                    if (!DownloadManager.tasks.containsKey(info.irisId)) {
                        TaskReporter.reportTaskEvent("task_expired", info);
                        DownloadManager.removeCallerInfo(info.irisId);
                    }
                }
            }

            // Counts deleted files only, not removed records.
            int deleteCount = 0;
            if (AbTest.instance().isFlowControl("ab_iris_clean_file_6390", true)) {
                File file = new File(IrisUtils.getDefaultSavePath());
                File[] files = file.listFiles();
                long files_size = 0;
                StringBuilder tasks = new StringBuilder();
                // listFiles returns null when the path is not a readable directory, which skips
                // the whole scan and the size check along with it.
                if (files != null && files.length > 0) {
                    for (File cache : files) {
                        String filepath = cache.getAbsolutePath();
                        // Subdirectories are skipped, not searched, so files inside them are never
                        // deleted or counted.
                        if (cache.isDirectory()) {
                            continue;
                        }
                        int count = IrisInfoStore.getInstance().countWhere("cache_filename", cache.getName());
                        // A file counts as useless only when no row names it in cache_filename and
                        // IrisUtils reports it unused; it is deleted, counted and reported here.
                        if (count == 0 && IrisUtils.isUnused(cache)) {
                            IrisLog.error("Iris.DownloadManager", "clean file:" + filepath);
                            cache.delete();
                            deleteCount++;
                            TaskReporter.reportError(13, "found a useless file:" + cache.getAbsolutePath());
                        } else {
                            // Every kept file adds its length to the total and "name|length" to
                            // the string that is logged when the limit is exceeded.
                            files_size = files_size + cache.length();
                            tasks.append(cache.getName())
                                    .append("|")
                                    .append(cache.length());
                        }
                    }
                    DnsManager.getDns();
                    // 100 MB
                    if (files_size > 104857600L) {
                        // The check only runs after a scan: for example, kept files of 60 MiB and
                        // 50 MiB total 115,343,360 bytes, above 104,857,600, so the list is logged
                        // and error 15 is reported.
                        IrisLog.error("Iris.DownloadManager", "current cache files size:" + files_size + " files:" + tasks.toString());
                        TaskReporter.reportError(15, "cache size is too large;" + files_size);
                    }
                }
            }

            // The remove count is expired.size(), which includes records that were skipped because
            // they were null or still tracked.
            IrisLog.error("Iris.DownloadManager", "clean cache end, cost:"
                    + (System.currentTimeMillis() - start)
                    + " remove count:"
                    + expired.size()
                    + " deleted files size:"
                    + deleteCount);
        }
    }

}
