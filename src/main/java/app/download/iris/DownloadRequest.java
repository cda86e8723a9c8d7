/*
 * Immutable description of one file download. It is made by setting the public fields of the
 * nested Builder and calling build, which copies them into final fields. The builder defaults keep
 * every string non-null and fill in the numeric and flag settings, so a caller sets only what
 * differs. IrisDownloadService.newCaller passes this request to the CallerManager.
 */
package app.download.iris;

import androidx.annotation.NonNull;

import com.valdanor.basiccomponent.irisinterface.downloader.IrisConnectType;

import java.util.HashMap;
import java.util.Map;

public class DownloadRequest {
    @NonNull
    public final String id;
    @NonNull
    public final String url;
    @NonNull
    public final String fileSavePath;
    @NonNull
    public final String fileName;
    @NonNull
    public final String appData;

    /**
     * Holds 0, 2, 4 or 8 when set through Builder.setNetworkType; a value written straight into
     * the builder field is copied as is.
     */
    public final int networkType;

    /**
     * Filled from the builder's map at build time, so later changes to that map do not reach this
     * request.
     */
    public final Map<String, String> headers = new HashMap<>();

    public final int priority;
    public final long contentLength;

    @NonNull
    public final String tag;

    public final int timeout;

    @NonNull
    public final String remark;

    public final boolean allowResume;

    public final IrisConnectType connectType;

    public final boolean allowMobile;
    public final boolean enableTrace;
    public final boolean isBackground;
    public final boolean useCache;
    public final int retryCount;
    @NonNull
    public final String business;
    /**
     * Expected md5 of the file, checked when the download ends; empty for none.
     */
    @NonNull
    public final String md5;
    /**
     * Order of the download among those of its business.
     */
    public final int sortSeq;
    /**
     * Whether a response shorter than its Content-Length fails the download.
     */
    public final boolean enableContentLengthCheck;

    private DownloadRequest(@NonNull Builder builder) {
        this.url = builder.url;
        // Always empty; the builder has no tag field to copy from.
        this.tag = "";
        this.appData = builder.appData;
        this.id = builder.id;
        this.contentLength = builder.contentLength;
        this.headers.putAll(builder.headers);
        this.retryCount = builder.retryCount;
        this.fileSavePath = builder.fileSavePath;
        this.allowResume = builder.allowResume;
        this.allowMobile = builder.allowMobile;
        this.fileName = builder.fileName;
        this.networkType = builder.networkType;
        this.enableTrace = builder.enableTrace;
        this.priority = builder.priority;
        this.connectType = builder.connectType;
        this.remark = builder.remark;
        this.isBackground = builder.isBackground;
        this.useCache = builder.useCache;
        this.timeout = builder.timeout;
        this.business = builder.business;
        this.md5 = builder.md5;
        this.sortSeq = builder.sortSeq;
        this.enableContentLengthCheck = builder.enableContentLengthCheck;
    }

    public static final class Builder {
        public String id = "";
        public String url = "";
        public String fileSavePath = "";
        public String fileName = "";
        public String appData = "";

        /**
         * Same value that setNetworkType falls back to for input it does not accept.
         */
        public int networkType = 2;

        public final Map<String, String> headers = new HashMap<>();

        public int priority = 1;
        public long contentLength = -1L;
        public int timeout = 1000;

        public boolean allowResume = false;

        public boolean allowMobile = false;
        public boolean enableTrace = false;
        public boolean isBackground = false;
        public boolean useCache = false;
        /**
         * retryCount and sortSeq have no initializer, so both start at 0.
         */
        public int retryCount;

        public IrisConnectType connectType = IrisConnectType.OKHTTP;
        public String remark = "";
        public String business = "";
        public String md5 = "";
        public int sortSeq;
        /**
         * On by default, unlike the other boolean settings, which start false.
         */
        public boolean enableContentLengthCheck = true;

        /**
         * Returns a new request on each call, so the builder can be reused and its headers are
         * copied again each time.
         */
        @NonNull
        public DownloadRequest build() {
            return new DownloadRequest(this);
        }

        /**
         * Accepts only 0, 2, 4 or 8; any other value, for example 3 or 16, is replaced by 2.
         * Returns this so calls can be chained before build.
         */
        @NonNull
        public Builder setNetworkType(int networkType) {
            if (networkType == 0 || networkType == 0x2 || networkType == 0x4 || networkType == 0x8) {
                this.networkType = networkType;
            } else {
                this.networkType = 0x2;
            }

            return this;
        }
    }
}
