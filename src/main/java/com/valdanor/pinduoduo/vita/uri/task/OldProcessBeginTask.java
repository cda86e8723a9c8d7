/*
 * A runnable that reports the start of a read of the path to VitaUriMonitor under the old-process
 * tag.
 */
package com.valdanor.pinduoduo.vita.uri.task;

import com.valdanor.pinduoduo.arch.vita.uri.VitaUriMonitor;

public final class OldProcessBeginTask implements Runnable {
    public final String path;

    public OldProcessBeginTask(String path) {
        this.path = path;
    }

    @Override
    public void run() {
        VitaUriMonitor.onReadBegin("onReadOldProcessBegin", path);
    }
}
