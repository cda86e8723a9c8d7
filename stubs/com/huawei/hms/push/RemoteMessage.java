/*
 * Stand-in for Huawei HMS push's message, which is not served: the data it carries.
 */
package com.huawei.hms.push;

public class RemoteMessage {
    private String data;

    public String getData() {
        return data;
    }
}
