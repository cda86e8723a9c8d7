package download.listener;

import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.download.listener.IrisDownloadListener;
import app.download.listener.ListenerBunch;
import app.iris.util.TaskFlags;
import calnetec.StatusUtil;
import download.DownloadCore;
import download.core.TaskBase;
import download.core.breakpoint.BreakpointInfo;

/**
 * One file to download from one url. Tasks for the same url and file are equal and share an id, so
 * a second caller joins the download already under way.
 */
public class DownloadTask extends TaskBase {

    /**
     * Taken from breakpointStore.findOrCreateId for the url and the file's absolute path. The same
     * pair gets the same id.
     */
    public final int id;

    public final String url;

    public final Uri uri;

    public final File parentFile;

    public final FilenameHolder filenameHolder;

    /**
     * Created empty. The etag stays null until something sets it.
     */
    public final Meta meta = new Meta();

    /**
     * Download priority: 0 low, 2 normal, 4 high, 8 at once.
     */
    public int priority;

    /**
     * The priority the caller asked for, kept while the task waits outside the queue.
     */
    public int irisPriority;

    /**
     * Order inside a queue: a higher value runs first.
     */
    public int queuePriority;

    public String queueName;

    /**
     * 1 while the task runs as a call of the dispatcher.
     */
    public int kind;

    public String business;

    /**
     * Why the task was cancelled: 0 by the caller, 1 by the downloader itself.
     */
    public int cancelCode;

    /**
     * A task whose file is complete on disk is reported complete without downloading again.
     */
    public boolean checkComplete;

    @Nullable
    public BreakpointInfo breakpointInfo;

    @Nullable
    public ListenerBunch listenerBunch;

    /**
     * Null unless the Builder was given a map.
     */
    public final Map<String, List<String>> headerMap;

    public final int connectionType;

    public final int connectionCount;

    public final int readBufferSize;

    public final int minIntervalMillis;

    public final long speedLimit;

    public final boolean wifiRequired;

    public final boolean forceReDownload;

    private final Control control = new Control();

    private final TaskFlags flags;

    /**
     * Empty, not null, until setConnectionInfo is called.
     */
    private String connectionHost = "";

    private String connectionAddress = "";

    /**
     * This needs DownloadCore already set up, because the id is looked up in its breakpointStore
     * while the task is built.
     */
    private DownloadTask(Builder builder) {
        this.url = builder.url;
        this.parentFile = new File(builder.parentPath);
        this.filenameHolder = new FilenameHolder(builder.fileName);
        // Built from the builder's fileName. getFile, by contrast, reads filenameHolder each time.
        this.uri = Uri.fromFile(new File(parentFile, builder.fileName));
        this.id = DownloadCore.getInstance().breakpointStore.findOrCreateId(url, getFile().getAbsolutePath());
        this.priority = builder.priority;
        this.headerMap = builder.headerMap;
        this.connectionType = builder.connectionType;
        this.connectionCount = builder.connectionCount;
        this.readBufferSize = builder.readBufferSize;
        this.minIntervalMillis = builder.minIntervalMillis;
        this.speedLimit = builder.speedLimit;
        this.wifiRequired = builder.wifiRequired;
        this.forceReDownload = builder.forceReDownload;
        // forceReDownload wins: a forced task never takes the complete-on-disk shortcut, even with
        // passIfAlreadyCompleted set.
        this.checkComplete = builder.passIfAlreadyCompleted && !builder.forceReDownload;
        // flags is never null. A builder without flags gets a new TaskFlags.
        this.flags = builder.flags == null ? new TaskFlags() : builder.flags;
    }

    @Override
    public int getId() {
        return id;
    }

    @NonNull
    public File getFile() {
        // A new File on every call, so callers compare files with equals, not with ==.
        return new File(parentFile, filenameHolder.name);
    }

    @NonNull
    public Control getControl() {
        return control;
    }

    @NonNull
    public TaskFlags getFlags() {
        return flags;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Nullable
    public ListenerBunch getListener() {
        return listenerBunch;
    }

    /**
     * The host and the address of the last connection, once one was made.
     */
    @NonNull
    public Pair<String, String> getConnectionInfo() {
        return new Pair<>(connectionHost, connectionAddress);
    }

    public void setConnectionInfo(String host, String address) {
        this.connectionHost = host;
        this.connectionAddress = address;
    }

    /**
     * Adds the caller's listener and queues the task; a task already queued or running is not
     * queued twice.
     */
    public void enqueue(@NonNull IrisDownloadListener listener) {
        // The bunch is created once, and later enqueue calls add their listener to it.
        if (listenerBunch == null) {
            listenerBunch = new ListenerBunch(id);
        }
        listenerBunch.addListener(listener);
        // A task stopped earlier is cleared before it is queued again. Otherwise the dispatcher
        // would see it as still stopped.
        control.cancelled = false;
        control.paused = false;
        DownloadCore.getInstance().dispatcher.enqueue(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadTask)) {
            return false;
        }
        DownloadTask other = (DownloadTask) obj;
        // Equal by id, or else by url and file. Two builders for the same url and path give equal
        // tasks.
        return id == other.id || (url.equals(other.url) && getFile().equals(other.getFile()));
    }

    @Override
    public int hashCode() {
        // Only url and absolute path are hashed, not the id.
        return (url + getFile().getAbsolutePath()).hashCode();
    }

    @Override
    public String toString() {
        return "DownloadTask{id=" + id + ", url='" + url + "', file=" + getFile() + ", priority=" + priority + "}";
    }

    /**
     * The name of the task's file.
     */
    public static class FilenameHolder {
        public final String name;

        public FilenameHolder(String name) {
            this.name = name;
        }
    }

    /**
     * What the server said about the content: its etag.
     */
    public static class Meta {
        @Nullable
        public String etag;
    }

    /**
     * Asks a running download to stop: cancelled drops it, paused stops it to be resumed later.
     * forceDownload lets it start while downloads are paused or at their limit.
     */
    public static class Control {
        public volatile boolean cancelled;
        public volatile boolean paused;
        public volatile boolean forceDownload;
    }

    public static final class Builder {
        public final String url;
        public final String parentPath;
        public final String fileName;
        public int minIntervalMillis;
        public boolean wifiRequired;
        /**
         * Default 2, normal priority.
         */
        public int priority = 2;
        public long speedLimit;
        public boolean forceReDownload;
        /**
         * On by default, so a complete file is reported without a new download unless
         * forceReDownload is set.
         */
        public boolean passIfAlreadyCompleted = true;
        /**
         * Bytes read per read call by default.
         */
        public int readBufferSize = 4096;
        public int connectionType;
        public TaskFlags flags;
        public Map<String, List<String>> headerMap;
        /**
         * One connection by default.
         */
        public int connectionCount = 1;

        public Builder(@NonNull String url, @NonNull String parentPath, @NonNull String fileName) {
            this.url = url;
            this.parentPath = parentPath;
            this.fileName = fileName;
        }

        @NonNull
        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }

    /**
     * The state of a task from what the dispatcher and the disk say.
     */
    public static final class TaskStatusResolver {

        private TaskStatusResolver() {
        }

        @NonNull
        public static StatusUtil.Status resolve(@NonNull DownloadTask task) {
            return resolveStatus(task);
        }

        /**
         * RUNNING while a call runs, PENDING while queued, COMPLETED when the file holds all of a
         * known length, PAUSED when part of it is there, IDLE when nothing is, UNKNOWN when the
         * file exists without a breakpoint.
         */
        @NonNull
        public static StatusUtil.Status resolveStatus(@NonNull DownloadTask task) {
            // Running is checked before queued, so a task that is both is reported RUNNING.
            if (DownloadCore.getInstance().dispatcher.isRunning(task)) {
                return StatusUtil.Status.RUNNING;
            }
            if (DownloadCore.getInstance().dispatcher.findCall(task).first) {
                return StatusUtil.Status.PENDING;
            }
            BreakpointInfo info = DownloadCore.getInstance().breakpointStore.get(task.id);
            File file = task.getFile();
            if (info == null) {
                // A file on disk without a breakpoint cannot be judged, so it is UNKNOWN. No file
                // means IDLE.
                return file.exists() ? StatusUtil.Status.UNKNOWN : StatusUtil.Status.IDLE;
            }
            long total = info.getTotalLength();
            // All three must agree. For example, total 1000, offset 1000 and a file of 1000 bytes
            // is COMPLETED. A total of 0, an unknown length, never is.
            if (total > 0 && info.getTotalOffset() == total && file.length() == total) {
                return StatusUtil.Status.COMPLETED;
            }
            // For example, offset 400 with the file present is PAUSED. Offset 400 with the file
            // gone, or offset 0, is IDLE.
            return info.getTotalOffset() > 0 && file.exists() ? StatusUtil.Status.PAUSED : StatusUtil.Status.IDLE;
        }

        public static boolean isRedirect(int code) {
            // 304 is left out: it is not a move to another url.
            return code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
        }
    }
}
