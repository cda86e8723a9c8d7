/*
 * Immutable result or progress report for one download, made by filling the public fields of the
 * nested Builder and calling build. Besides the file location and byte counts, it carries status
 * and error codes, retry and timing figures, pause and interruption flags, response headers and
 * connection details. The constructor copies each builder value into a final field and keeps its
 * own copy of the header map.
 */
package app.download.iris;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class DownloadResponse {

    @NonNull
    public final String id;
    @NonNull
    public final String url;
    /**
     * May be null, as may fileName and errorMsg, because the builder leaves them unset unless told
     * otherwise.
     */
    @Nullable
    public final String fileSavePath;
    @Nullable
    public final String fileName;
    @NonNull
    public final String appData;

    public final int status;
    public final long currentSize;
    public final long totalSize;
    public final long lastModification;

    public final boolean fromBreakpoint;
    public final boolean autoCallbackToUiThread;

    @Nullable
    public final String errorMsg;
    public final int retryCount;

    public final int responseCode;
    public final int errorCode;

    /**
     * Each defaults to 0 in the builder, so a figure that was never set reads as 0.
     */
    public final long totalCost;
    public final long postCost;
    public final long queueCost;
    public final long downloadCost;

    public final boolean everBeenPaused;
    public final boolean everBeenInterrupted;

    /**
     * Never null: it stays empty when the builder's headers were null.
     */
    public final Map<String, String> headers = new HashMap<>();
    /**
     * Host and address of the connection the file came over.
     */
    public final String connectionFirst;
    public final String connectionSecond;

    private DownloadResponse(@NonNull Builder builder) {
        this.id = builder.id;
        this.url = builder.url;
        this.fileSavePath = builder.fileSavePath;
        this.fileName = builder.fileName;
        this.appData = builder.appData;
        this.status = builder.status;
        this.currentSize = builder.currentSize;
        this.totalSize = builder.totalSize;
        this.lastModification = builder.lastModification;
        this.fromBreakpoint = builder.fromBreakpoint;
        this.autoCallbackToUiThread = builder.autoCallbackToUiThread;
        this.errorMsg = builder.errorMsg;
        this.retryCount = builder.retryCount;
        this.responseCode = builder.responseCode;
        this.errorCode = builder.errorCode;
        this.totalCost = builder.totalCost;
        this.postCost = builder.postCost;
        this.queueCost = builder.queueCost;
        this.downloadCost = builder.downloadCost;
        this.everBeenPaused = builder.everBeenPaused;
        this.everBeenInterrupted = builder.everBeenInterrupted;
        this.connectionFirst = builder.connectionFirst;
        this.connectionSecond = builder.connectionSecond;
        // The builder's map has no default, so the copy is guarded against null. Entries are
        // copied, so later changes to the builder's map do not reach the response.
        if (builder.headers != null) {
            this.headers.putAll(builder.headers);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "DownloadResponse{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", fileSavePath='" + fileSavePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", appData='" + appData + '\'' +
                ", status=" + status +
                ", currentSize=" + currentSize +
                ", totalSize=" + totalSize +
                ", lastModification=" + lastModification +
                ", fromBreakpoint=" + fromBreakpoint +
                ", isAutoCallbackToUIThread=" + autoCallbackToUiThread +
                ", errorMsg='" + errorMsg + '\'' +
                ", retryCount=" + retryCount +
                ", responseCode=" + responseCode +
                ", errorCode=" + errorCode +
                ", totalCost=" + totalCost +
                ", postCost=" + postCost +
                ", downloadCost=" + downloadCost +
                ", queueCost=" + queueCost +
                ", everBeenPaused=" + everBeenPaused +
                ", everBeenInterrupted=" + everBeenInterrupted +
                ", headers=" + headers +
                '}';
    }

    /**
     * Only the four cost fields and the two ever-been flags have explicit defaults; every other
     * field keeps Java's null, 0 or false until set.
     */
    public static final class Builder {
        public String id;
        public String url;
        public String fileSavePath;
        public String fileName;
        public String appData;

        public int status;
        public long currentSize;
        public long totalSize;
        public long lastModification;

        public boolean fromBreakpoint;
        public boolean autoCallbackToUiThread;

        public String errorMsg;
        public int retryCount;

        public int responseCode;
        public int errorCode;
        public long totalCost = 0;
        public long postCost = 0;
        public long queueCost = 0;
        public long downloadCost = 0;
        public boolean everBeenPaused = false;
        public boolean everBeenInterrupted = false;

        public Map<String, String> headers;
        public String connectionFirst;
        public String connectionSecond;

        /**
         * Returns a new response on each call, so the builder can be reused.
         */
        @NonNull
        public DownloadResponse build() {
            return new DownloadResponse(this);
        }
    }
}
