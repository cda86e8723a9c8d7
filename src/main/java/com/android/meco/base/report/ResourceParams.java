/*
 * Holds load metrics for one resource. Values are set through the Builder, whose build copies
 * every field into a new instance, and addLongValues can later overwrite the code and timings from
 * a map. The mime type is split at its first slash to decide whether the resource is an image and
 * to report its format.
 */
package com.android.meco.base.report;

import android.text.TextUtils;

import java.util.Map;

public class ResourceParams {
    private String url;
    private int code;
    private long responsePacket;
    private long dnsTime;
    private long connectTime;
    private long latencyTime;
    private long responseTime;
    private String protocol;
    private String mimeType;
    private String ip;

    /**
     * These are the map keys read by addLongValues, and IMAGE_TYPE is the mime type prefix that
     * isImageType matches.
     */
    private static final String CODE = "code";
    private static final String RESPONSE_BODY_SIZE = "response_body_size";
    private static final String DNS = "dns";
    private static final String CONNECT = "connect";
    private static final String LATENCY = "latency";
    private static final String RESPONSE = "response";
    private static final String IMAGE_TYPE = "image";

    public ResourceParams(Builder builder) {
        this.url = builder.url;
        this.code = builder.code;
        this.responsePacket = builder.responsePacket;
        this.dnsTime = builder.dnsTime;
        this.connectTime = builder.connectTime;
        this.latencyTime = builder.latencyTime;
        this.responseTime = builder.responseTime;
        this.protocol = builder.protocol;
        this.mimeType = builder.mimeType;
        this.ip = builder.ip;
    }

    public String url() {
        return url;
    }

    public int code() {
        return code;
    }

    public long responsePacket() {
        return responsePacket;
    }

    public long dnsTime() {
        return dnsTime;
    }

    public long connectTime() {
        return connectTime;
    }

    public long latencyTime() {
        return latencyTime;
    }

    public long responseTime() {
        return responseTime;
    }

    public String protocol() {
        return protocol;
    }

    public String mimeType() {
        return mimeType;
    }

    public String ip() {
        return ip;
    }

    /**
     * Each key present overwrites its field, and absent keys leave the field unchanged; a null map
     * changes nothing. The code is narrowed with intValue, and a key mapped to null throws a
     * NullPointerException on unboxing.
     */
    public void addLongValues(Map<String, Long> longValues) {
        if (longValues != null) {
            if (longValues.containsKey(CODE)) {
                this.code = longValues.get(CODE).intValue();
            }
            if (longValues.containsKey(RESPONSE_BODY_SIZE)) {
                this.responsePacket = longValues.get(RESPONSE_BODY_SIZE);
            }
            if (longValues.containsKey(DNS)) {
                this.dnsTime = longValues.get(DNS);
            }
            if (longValues.containsKey(CONNECT)) {
                this.connectTime = longValues.get(CONNECT);
            }
            if (longValues.containsKey(LATENCY)) {
                this.latencyTime = longValues.get(LATENCY);
            }
            if (longValues.containsKey(RESPONSE)) {
                this.responseTime = longValues.get(RESPONSE);
            }
        }
    }

    /**
     * Returns the text before the first slash, so image/webp gives image. A null, empty or
     * slash-free mime type gives an empty string.
     */
    private String getType() {
        if (!TextUtils.isEmpty(mimeType) && mimeType.contains("/")) {
            return mimeType.substring(0, mimeType.indexOf("/"));
        }
        return "";
    }

    /**
     * Returns everything after the first slash, so image/svg+xml gives svg+xml and
     * text/html;charset=utf-8 gives html;charset=utf-8.
     */
    private String getSubtype() {
        if (!TextUtils.isEmpty(mimeType) && mimeType.contains("/")) {
            return mimeType.substring(mimeType.indexOf("/") + 1);
        }
        return "";
    }

    /**
     * The subtype comes back whatever the type is, so a non-image mime type such as text/html
     * still yields html.
     */
    public String imageFormat() {
        return getSubtype();
    }

    /**
     * The comparison ignores case, so IMAGE/PNG counts. An empty type, from a missing slash, never
     * matches.
     */
    public boolean isImageType() {
        return IMAGE_TYPE.equalsIgnoreCase(getType());
    }


    /**
     * Fields never set keep their defaults, 0 for numbers and null for strings, and each setter
     * returns the builder so calls can be chained.
     */
    public static class Builder {
        private String url;
        private int code;
        private long responsePacket;
        private long dnsTime;
        private long connectTime;
        private long latencyTime;
        private long responseTime;
        private String protocol;
        private String mimeType;
        private String ip;

        public Builder() {
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder responsePacket(long responsePacket) {
            this.responsePacket = responsePacket;
            return this;
        }

        public Builder dnsTime(long dnsTime) {
            this.dnsTime = dnsTime;
            return this;
        }

        public Builder connectTime(long connectTime) {
            this.connectTime = connectTime;
            return this;
        }

        public Builder latencyTime(long latencyTime) {
            this.latencyTime = latencyTime;
            return this;
        }

        public Builder responseTime(long responseTime) {
            this.responseTime = responseTime;
            return this;
        }

        public Builder protocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        /**
         * Each call makes a new ResourceParams from the builder's current values, so one builder
         * can produce several instances.
         */
        public ResourceParams build() {
            return new ResourceParams(this);
        }
    }
}
