/*
 * Holds one saved file's absolute path and its AES key string, which Gson writes under short field
 * names.
 */
package com.valdanor.pinduoduo.apollo.localfile;

import com.google.gson.annotations.SerializedName;

public class LocalFileInfo {
    @SerializedName("b")
    public String filePath;
    @SerializedName("c")
    public String secretKey;


    public LocalFileInfo(String name,String path, String secretKey) {
        this.filePath = path;
        this.secretKey = secretKey;
    }
}
