/*
 * Deletes every entry in the file manager's trash directory through CommandCommands.deleteDir,
 * then logs how many entries there were.
 */
package com.valdanor.pinduoduo.vita.comp.task;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.inner.VitaFileManager;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.io.File;

public final class CleanTrashTask implements Runnable {

    public final VitaFileManager fileManager;

    public CleanTrashTask(VitaFileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final void run() {
        final File[] files = fileManager.getTrashDir().listFiles();
        // listFiles returns null when the directory is missing or cannot be read; in that case
        // nothing is deleted or logged.
        if (files != null) {
            for (File f : files) {
                CommandCommands.deleteDir(f, "BS");
            }
            Logger.i("Vita.VitaFileManager", "cleanTrashAsync, file count: %s", files.length);
        }
    }
}
