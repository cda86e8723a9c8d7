/*
 * Pairs an event key with a Gson JsonObject payload that may be null.
 */
package com.valdanor.tormero.protocol.request;

import com.google.gson.JsonObject;

public class JSApiPostEventReq {
    
    /**
     * string 事件key
     */
    private String key;
    /**
     * 事件携带的数据
     */
    private JsonObject data;
    
    /**
     * Returns the stored JsonObject itself, so changes by the caller affect this request.
     */
    public JsonObject getData() {
        return data;
    }
    
    public String getKey() {
        return key;
    }
    
    public void setData(JsonObject data) {
        this.data = data;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
}
