/*
 * Immutable snapshot of one download's state, keyed by id. Calling code fills the public fields of
 * the nested Builder and passes it to the constructor, which copies the values into final fields.
 * CallerManager.getInfo and IrisCaller.getInfo hand this object back.
 */
package app.download.iris;

import androidx.annotation.NonNull;

public class CallerInfo {
    @NonNull
    public final String id;
    @NonNull
    public final String url;
    @NonNull
    public final String filePath;
    @NonNull
    public final String fileName;
    @NonNull
    public final String appData;

    public final int status;
    public final long currentBytes;
    public final long totalBytes;
    public final long lastModification;


    public CallerInfo(@NonNull Builder builder) {
        this.id = builder.id;
        this.url = builder.url;
        this.filePath = builder.filePath;
        this.fileName = builder.fileName;
        this.appData = builder.appData;
        this.status = builder.status;
        this.currentBytes = builder.currentBytes;
        this.totalBytes = builder.totalBytes;
        this.lastModification = builder.lastModification;
    }

    @NonNull
    @Override
    public String toString() {
        return "IrisCallerInfo{" +
                "id=" + id +
                ", status=" + status +
                ", url='" + url + '\'' +
                ", filepath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", appData='" + appData + '\'' +
                ", currentBytes=" + currentBytes +
                ", totalBytes=" + totalBytes +
                ", lastModification=" + lastModification +
                '}';
    }

    /**
     * Mutable holder with no defaults: strings start null and numbers start at 0.
     */
    public static final class Builder {
        public String id;
        public String url;
        public String filePath;
        public String fileName;
        public String appData;
        public String extra;

        public int status;
        public long currentBytes;
        public long totalBytes;
        public long lastModification;
    }
}
