package app.download.dispatch;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calnetec.core.cause.EndCause;
import calnetec.core.cause.ResumeFailedCause;
import calnetec.core.exception.ServerCanceledException;
import download.DownloadCore;
import download.core.NamedTask;
import download.core.breakpoint.BlockInfo;
import download.core.breakpoint.BreakpointInfo;
import download.core.breakpoint.BreakpointStore;
import download.core.connection.DownloadConnection;
import download.listener.DownloadTask;
import downloader.DownloadListener;

/**
 * Runs one download: it resumes from the task's breakpoint with a range request when the file on
 * disk matches it, writes what arrives and records it after every read, and reports each step. A
 * cancelled task ends CANCELED; a paused one stops without an end, to be resumed by a new call.
 */
public class DispatchCall extends NamedTask {

    public final DownloadTask task;

    public final boolean asyncExecuted;

    public final BreakpointStore store;

    /**
     * Set by onInterrupted or by the owner, and checked together with the task's own control.
     */
    public volatile boolean cancelled;

    /**
     * Set in finally when the run is over, before onTaskEnd is called.
     */
    public volatile boolean finishing;

    /**
     * A disabled call stays queued without counting as pending.
     */
    public boolean enabled = true;

    /**
     * Becomes true only after the run's last callback, onTaskEnd included, has returned.
     */
    private volatile boolean callbackDone;

    public DispatchCall(@NonNull DownloadTask task, boolean asyncExecuted, @NonNull BreakpointStore store) {
        super("IrisDownloadCall-" + task.id);
        this.task = task;
        this.asyncExecuted = asyncExecuted;
        this.store = store;
    }

    public boolean isCallbackDone() {
        return callbackDone;
    }

    private boolean isCancelRequested() {
        return cancelled || task.getControl().cancelled;
    }

    @Override
    public void execute() {
        DownloadListener callbacks = DownloadCore.getInstance().callbacks.listener;
        // Clears a pause left by an earlier run, so this run actually reads.
        task.getControl().paused = false;
        // kind stays 1 while execute runs and is reset to 0 in finally.
        task.kind = 1;
        EndCause cause = null;
        Exception realCause = null;
        DownloadConnection connection = null;
        try {
            if (isCancelRequested()) {
                cause = EndCause.CANCELED;
                // A cancel before start still ends as CANCELED through finally, with no
                // onTaskStart.
                return;
            }
            callbacks.onTaskStart(task);
            File file = task.getFile();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            BreakpointInfo info = store.get(task.id);
            long offset = 0;
            ResumeFailedCause why = null;
            // Resuming needs a stored breakpoint with bytes, no forced restart, and a file as long
            // as the recorded offset. If info says 4096 and the file holds 4096 bytes, the request
            // asks for bytes=4096-.
            if (info != null && !task.forceReDownload && info.getTotalOffset() > 0
                    && file.exists() && file.length() == info.getTotalOffset()) {
                offset = info.getTotalOffset();
            } else {
                why = info == null ? ResumeFailedCause.INFO_DIRTY : ResumeFailedCause.FILE_NOT_EXIST;
                info = newInfo(file);
            }
            task.breakpointInfo = info;
            // Stored before connecting, so a failed connection still leaves this breakpoint
            // behind.
            store.update(info);

            connection = DownloadCore.getInstance().connectionFactory.openConnection(task.url, task.connectionType);
            if (task.headerMap != null) {
                for (Map.Entry<String, List<String>> header : task.headerMap.entrySet()) {
                    for (String value : header.getValue()) {
                        connection.addHeader(header.getKey(), value);
                    }
                }
            }
            if (offset > 0) {
                connection.addHeader("Range", "bytes=" + offset + "-");
            }
            callbacks.onConnectStart(task, 0, connection.getHeaderFields());
            DownloadConnection.Connected connected = connection.execute();
            int code = connected.getResponseCode();
            Map<String, List<String>> responseHeaders = connected.getResponseHeaders();
            // Listeners get an empty map, never null headers.
            callbacks.onConnectEnd(task, 0, code, responseHeaders == null ? new HashMap<>() : responseHeaders);
            // the response's code and headers, and the name the url gives the file
            callbacks.onResponseHeaders(task, code, Uri.parse(task.url).getLastPathSegment(),
                    responseHeaders == null ? new HashMap<>() : responseHeaders);
            // Only 200 and 206 continue. Any other code ends the run as ERROR.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new ServerCanceledException(code, -1);
            }
            // A 200 to a range request carries the whole file, so the breakpoint and file are
            // dropped and writing restarts at 0.
            if (offset > 0 && code != HttpURLConnection.HTTP_PARTIAL) {
                // the server ignored the range: the file is written again from its start
                offset = 0;
                info = newInfo(file);
                task.breakpointInfo = info;
                store.update(info);
                why = ResumeFailedCause.RESPONSE_RESET_RANGE_NOT_FROM_0;
            }
            String etag = connected.getHeaderField("ETag");
            if (etag != null) {
                info.etag = etag;
                task.meta.etag = etag;
            }
            long contentLength = parseLength(connected.getHeaderField("Content-Length"));
            // All progress lives in block 0, which newInfo always creates.
            BlockInfo block = info.blocks.get(0);
            if (contentLength >= 0) {
                // For a 206, Content-Length counts only the rest: offset 4096 plus 10000 gives a
                // total of 14096.
                block.contentLength = offset + contentLength;
            }
            // announced once the length is known, so that progress has its total
            if (offset > 0) {
                callbacks.onDownloadFromBreakpoint(task, info);
            } else {
                callbacks.onDownloadFromBeginning(task, info, why);
            }
            callbacks.onRunning(task, 0, block.contentLength);

            boolean stopped = false;
            try (InputStream in = connected.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.seek(offset);
                // readBufferSize is in KiB and at least 1, so 8 gives an 8192-byte buffer.
                byte[] buffer = new byte[Math.max(task.readBufferSize, 1) * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    block.currentOffset += read;
                    // Saved after every write, so the recorded offset always equals the file
                    // length the resume check compares.
                    store.update(info);
                    callbacks.onProgress(task, 0, read);
                    // Checked after the write, so bytes already read are never lost to a stop.
                    if (isCancelRequested() || task.getControl().paused) {
                        stopped = true;
                        break;
                    }
                }
            }
            if (stopped) {
                // A pause leaves cause null and sends no onTaskEnd; the saved breakpoint lets a
                // later call resume.
                cause = isCancelRequested() ? EndCause.CANCELED : null;
                return;
            }
            // With no length, whatever arrived is the total. With a length, a short stream is an
            // error and the breakpoint is kept.
            if (contentLength < 0) {
                block.contentLength = block.currentOffset;
            } else if (block.currentOffset < block.contentLength) {
                throw new IOException("stream ended at " + block.currentOffset + " of " + block.contentLength);
            }
            store.update(info);
            callbacks.onFetchEnd(task, 0, block.contentLength);
            cause = EndCause.COMPLETED;
        } catch (Exception e) {
            cause = EndCause.ERROR;
            realCause = e;
        } finally {
            // Null when the run was cancelled before connecting.
            if (connection != null) {
                connection.release();
            }
            task.kind = 0;
            // Set before onTaskEnd, so a listener already sees the call as finishing.
            finishing = true;
            if (cause != null) {
                callbacks.onTaskEnd(task, cause, realCause);
            }
            callbackDone = true;
        }
    }

    /**
     * The old file is deleted because "rw" does not truncate; writing from 0 would otherwise leave
     * a stale tail.
     */
    private BreakpointInfo newInfo(File file) {
        if (file.exists()) {
            file.delete();
        }
        BreakpointInfo info = new BreakpointInfo(task.id, task.url, task.parentFile, task.meta.etag);
        info.blocks.add(new BlockInfo(0, 0, 0));
        return info;
    }

    private static long parseLength(String value) {
        try {
            // A missing or non-numeric length gives -1, meaning unknown.
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onInterrupted(@NonNull InterruptedException e) {
        // An interrupt counts as a cancel. The read loop notices it after its next read.
        cancelled = true;
    }

    @Override
    public void onCallbackFinished() {
        DownloadCore.getInstance().dispatcher.finish(this);
    }
}
