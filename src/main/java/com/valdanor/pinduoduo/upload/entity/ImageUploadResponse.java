/*
 * Result of an image upload: URL, width, height, byte size and ETag, plus URL, size and dimensions
 * for the processed copy. It is built only through Builder, whose chained setters fill public
 * fields that the private constructor copies across. Any field left unset is null or 0.
 */
package com.valdanor.pinduoduo.upload.entity;

public class ImageUploadResponse {
    public String url;
    public long width;
    public long height;
    public long size;
    public String eTag;
    public String processedUrl;
    public long processedWidth;
    public long processedHeight;
    public long processedSize;

    /**
     * Every Builder field is copied without checks, so a response with no url is still built.
     */
    private ImageUploadResponse(Builder builder) {
        this.url = builder.url;
        this.width = builder.width;
        this.height = builder.height;
        this.eTag = builder.eTag;
        this.processedUrl = builder.processedUrl;
        this.size = builder.size;
        this.processedSize = builder.processedSize;
        this.processedHeight = builder.processedHeight;
        this.processedWidth = builder.processedWidth;
    }

    /**
     * Each setter returns this, which allows chains such as new
     * Builder().setUrl(u).setWidth(w).build().
     */
    public static class Builder {
        public String url;
        public long width;
        public long height;
        public long size;
        public String eTag;
        public String processedUrl;
        public long processedWidth;
        public long processedHeight;
        public long processedSize;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setWidth(long width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(long height) {
            this.height = height;
            return this;
        }

        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public Builder setETag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public Builder setProcessedUrl(String processedUrl) {
            this.processedUrl = processedUrl;
            return this;
        }

        public Builder setProcessedWidth(long processedWidth) {
            this.processedWidth = processedWidth;
            return this;
        }

        public Builder setProcessedHeight(long processedHeight) {
            this.processedHeight = processedHeight;
            return this;
        }

        public Builder setProcessedSize(long processedSize) {
            this.processedSize = processedSize;
            return this;
        }

        /**
         * Each call makes a separate response; changing or reusing the builder afterwards does not
         * affect responses already built, since only strings and longs are copied.
         */
        public ImageUploadResponse build() {
            return new ImageUploadResponse(this);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ImageUploadResponse{url='");
        builder.append(url).append('\'').append(", width=");
        builder.append(width);
        builder.append(", height=");
        builder.append(height);
        builder.append(", size=");
        builder.append(size);
        builder.append(", eTag='");
        builder.append(eTag).append('\'').append(", processedWidth='");
        builder.append(processedWidth);
        builder.append('\'');
        builder.append(", processedHeight='");
        builder.append(processedHeight);
        builder.append('\'');
        builder.append(", processedSize='");
        builder.append(processedSize);
        builder.append('\'');
        builder.append(", processedUrl='");
        builder.append(processedUrl).append('\'').append('}');
        return builder.toString();
    }
}
