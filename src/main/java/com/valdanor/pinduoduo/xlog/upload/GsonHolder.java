/*
 * Holds one Gson instance, created at class load and shared through a static field.
 */
package com.valdanor.pinduoduo.xlog.upload;

import com.google.gson.Gson;

public class GsonHolder {
    public static final Gson gson = new Gson();
}
