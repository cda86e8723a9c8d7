/*
 * Describes one slice of a file for FilePartBody: path, index, count and size fields, and the
 * start offset. It is built only through UploadPartBuilder, whose fields are copied one by one.
 */
package com.valdanor.pinduoduo.upload.request.part;

public class UploadPart {

    public String path;
    public int partIndex;
    public int partCount;
    public int partSize;
    public long offset;

    private UploadPart(UploadPartBuilder builder) {
        path = builder.path;
        partIndex = builder.partIndex;
        partCount = builder.partCount;
        partSize = builder.partSize;
        offset = builder.offset;
    }

    public static class UploadPartBuilder {
        public String path;
        public int partIndex;
        public int partCount;
        public int partSize;
        public long offset;

        public UploadPart build() {
            return new UploadPart(this);
        }
    }
}
