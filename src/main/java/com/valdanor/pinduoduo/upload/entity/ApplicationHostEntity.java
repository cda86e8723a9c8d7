/*
 * Pair of host names for an upload, one for fetching the signature and one for sending the file,
 * made by filling Builder's public fields and calling build, which copies them.
 */
package com.valdanor.pinduoduo.upload.entity;

public class ApplicationHostEntity {
    public String applicationSignatureHost;
    public String applicationUploadHost;

    private ApplicationHostEntity(Builder builder) {
        this.applicationSignatureHost = builder.signatureHost;
        this.applicationUploadHost = builder.uploadHost;
    }

    public static class Builder {
        public String signatureHost;
        public String uploadHost;

        /**
         * Fields left unset come through as null, and each call returns a new entity.
         */
        public ApplicationHostEntity build() {
            return new ApplicationHostEntity(this);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ApplicationHostEntity{applicationSignatureHost=");
        builder.append(applicationSignatureHost).append('\'').append(", applicationUploadHost=");
        builder.append(applicationUploadHost);
        builder.append('}');
        return builder.toString();
    }
}
