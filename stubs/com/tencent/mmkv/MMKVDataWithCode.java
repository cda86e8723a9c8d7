/*
 * Stand-in for MMKV's coded result (see MMKV.java): an error code (0 = success), the value read or
 * written, and whether the operation took effect.
 */
package com.tencent.mmkv;

public class MMKVDataWithCode {
    private final int code;
    private final Object responseData;
    private final boolean putDataState;

    public MMKVDataWithCode(int code, Object responseData, boolean putDataState) {
        this.code = code;
        this.responseData = responseData;
        this.putDataState = putDataState;
    }

    public int getCode() {
        return code;
    }

    public Object getResponseData() {
        return responseData;
    }

    public boolean isPutDataState() {
        return putDataState;
    }
}
