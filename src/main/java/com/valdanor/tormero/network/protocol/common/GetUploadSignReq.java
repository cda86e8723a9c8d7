/*
 * Request with a single value written as JSON under bucket_tag. The setter returns this for
 * chaining, and hasBucketTag reports whether the value was set.
 */
package com.valdanor.tormero.network.protocol.common;

import com.google.gson.annotations.SerializedName;

public class GetUploadSignReq {

    @SerializedName("bucket_tag")
    private String bucketTag;

    public String getBucketTag() {
        return bucketTag;
    }

    public GetUploadSignReq setBucketTag(String bucketTag) {
        this.bucketTag = bucketTag;
        return this;
    }

    public boolean hasBucketTag() {
        return bucketTag != null;
    }

    @Override
    public String toString() {
        // With bucketTag "a" this gives GetUploadSignReq({bucketTag:a, }).
        return new StringBuilder("GetUploadSignReq({")
                .append("bucketTag:").append(bucketTag).append(", ")
                .append("})").toString();
    }
}
