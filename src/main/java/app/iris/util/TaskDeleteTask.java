/*
 * Removes the stored start record for one response's id through IrisInfoStore.deleteStartInfo, the
 * same call UnnaturalEndReportTask makes after reporting.
 */
package app.iris.util;

import app.download.iris.DownloadResponse;

import iris.download.db.IrisInfoStore;

public class TaskDeleteTask implements Runnable {
    public final DownloadResponse task;

    public TaskDeleteTask(DownloadResponse task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Delete task log..
        IrisInfoStore.getInstance().deleteStartInfo(task.id);
    }
}
