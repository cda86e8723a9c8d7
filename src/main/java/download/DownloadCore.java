package download;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.download.dispatch.DownloadDispatcher;
import calnetec.core.cause.EndCause;
import calnetec.core.cause.ResumeFailedCause;
import download.core.breakpoint.BreakpointInfo;
import download.core.breakpoint.BreakpointStore;
import download.core.connection.DownloadConnection;
import download.core.execution.DownloadErrorReporter;
import download.listener.DownloadTask;
import downloader.DownloadListener;
import iris.cdn.ConnectionFactory;

/**
 * The download engine of the process: the dispatcher that queues and runs tasks, the breakpoints
 * they resume from, the connections they open and the callbacks that reach their listeners.
 */
public class DownloadCore {

    /**
     * Volatile so the double check in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile DownloadCore instance;

    public final BreakpointStore breakpointStore = new BreakpointStore();

    public final DownloadDispatcher dispatcher = new DownloadDispatcher();

    public final Callbacks callbacks = new Callbacks();

    public final DownloadErrorReporter errorReporter = new DownloadErrorReporter();

    public final NameResolver nameResolver = new NameResolver();

    /**
     * Tasks by id while a caller keeps them.
     */
    public final Map<Integer, DownloadTask> taskMap = new ConcurrentHashMap<>();

    public DownloadConnection.Factory connectionFactory = new ConnectionFactory();

    private DownloadCore() {
        // The dispatcher and the core share this one store, so breakpoints saved while running are
        // the ones found on resume.
        dispatcher.downloadStore = breakpointStore;
    }

    @NonNull
    public static DownloadCore getInstance() {
        if (instance == null) {
            synchronized (DownloadCore.class) {
                if (instance == null) {
                    instance = new DownloadCore();
                }
            }
        }
        return instance;
    }

    /**
     * Tells the name of the file a url points at: its last path segment, or null when it has none.
     */
    public static class NameResolver {
        @Nullable
        public String resolveResponse(@Nullable String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            String name = Uri.parse(url).getLastPathSegment();
            // An empty segment counts as none.
            return TextUtils.isEmpty(name) ? null : name;
        }
    }

    /**
     * Hands the engine's steps to the listeners the task gathered.
     */
    public static class Callbacks {

        /**
         * Every step is forwarded only when the task has a listenerBunch; a task without one is
         * simply not told.
         */
        public final DownloadListener listener = new DownloadListener() {
            @Override
            public void onTaskStart(@NonNull DownloadTask task) {
                if (task.listenerBunch != null) {
                    task.listenerBunch.taskStart(task);
                }
            }

            @Override
            public void onDownloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info,
                                                @NonNull ResumeFailedCause cause) {
                if (task.listenerBunch != null) {
                    task.listenerBunch.downloadFromBeginning(task, info, cause);
                }
            }

            @Override
            public void onDownloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
                if (task.listenerBunch != null) {
                    task.listenerBunch.downloadFromBreakpoint(task, info);
                }
            }

            @Override
            public void onConnectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaders) {
                if (task.listenerBunch != null) {
                    task.listenerBunch.connectTrialStart(task, requestHeaders);
                }
            }

            // Response headers end the connect trial, so they reach the bunch as connectTrialEnd.
            @Override
            public void onResponseHeaders(@NonNull DownloadTask task, int responseCode, String statusLine,
                                          @NonNull Map<String, List<String>> headers) {
                if (task.listenerBunch != null) {
                    task.listenerBunch.connectTrialEnd(task, responseCode, statusLine, headers);
                }
            }

            @Override
            public void onConnectStart(@NonNull DownloadTask task, int blockCount, @NonNull Map<String, List<String>> headers) {
                if (task.listenerBunch != null) {
                    task.listenerBunch.connectStart(task, blockCount, headers);
                }
            }

            @Override
            public void onConnectEnd(@NonNull DownloadTask task, int blockCount, int responseCode,
                                     @NonNull Map<String, List<String>> headers) {
                if (task.listenerBunch != null) {
                    task.listenerBunch.connectEnd(task, blockCount, responseCode, headers);
                }
            }

            // The running step is the start of fetching, so it reaches the bunch as fetchStart.
            @Override
            public void onRunning(@NonNull DownloadTask task, int blockCount, long contentLength) {
                if (task.listenerBunch != null) {
                    task.listenerBunch.fetchStart(task, blockCount, contentLength);
                }
            }

            // increaseBytes is the bytes added since the last call, not a running total.
            @Override
            public void onProgress(@NonNull DownloadTask task, int blockCount, long increaseBytes) {
                if (task.listenerBunch != null) {
                    task.listenerBunch.fetchProgress(task, blockCount, increaseBytes);
                }
            }

            @Override
            public void onFetchEnd(@NonNull DownloadTask task, int blockCount, long contentLength) {
                if (task.listenerBunch != null) {
                    task.listenerBunch.fetchEnd(task, blockCount, contentLength);
                }
            }

            @Override
            public void onTaskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                if (task.listenerBunch != null) {
                    task.listenerBunch.taskEnd(task, cause, realCause);
                }
            }
        };
    }
}
