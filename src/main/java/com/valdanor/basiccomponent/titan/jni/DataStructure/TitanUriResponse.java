/*
 * Adds a status code, a map of header names to lists of values, and a byte body to the bizCode and
 * bizErrMsg fields inherited from TitanResponse.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class TitanUriResponse extends TitanResponse {
    public int statusCode;
    @Nullable
    public HashMap<String, ArrayList<String>> headers;
    public byte[] body;
    private static final String TAG = "TitanResponse";

    public TitanUriResponse() {
    }

    /**
     * Prints only statusCode and headers, leaving out body and the inherited fields.
     */
    @Override
    public String toString() {
        return "TitanUriResponse{" +
                "statusCode=" + statusCode +
                ", headers=" + headers +
                '}';
    }

    /**
     * Writes bizCode and bizErrMsg straight into the superclass fields and keeps the given headers
     * and body references as passed.
     */
    public TitanUriResponse(int bizCode, @Nullable String bizErrMsg, int statusCode,
                            @Nullable HashMap<String, ArrayList<String>> headers,
                            @Nullable byte[] body) {
        super.bizCode = bizCode;
        super.bizErrMsg = bizErrMsg;
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }
}
