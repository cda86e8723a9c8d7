/*
 * Holds a path and its UriInfo and, when run, reports a file-not-found read error to
 * VitaUriMonitor.
 */
package com.valdanor.pinduoduo.vita.uri.task;

import com.valdanor.pinduoduo.arch.vita.database.uri.UriInfo;
import com.valdanor.pinduoduo.arch.vita.uri.VitaUriMonitor;

public final class FileNotFoundTask implements Runnable {
    public final String path;
    public final UriInfo uriInfo;

    public FileNotFoundTask(String path, UriInfo uriInfo) {
        this.path = path;
        this.uriInfo = uriInfo;
    }

    @Override
    public void run() {
        // uriInfo is first read here, so a null UriInfo fails at run time, not at construction.
        VitaUriMonitor.onReadError("fileNotFound", path, uriInfo.compId);
    }
}
