/*
 * Shared handler, set lazily by reportFastWeb under a lock on this class.
 */
package com.valdanor.pinduoduo.network.quickcall;

import com.valdanor.pinduoduo.scheduling.ThreadHandler;

public class HandlerHolder {

    public static ThreadHandler handler;
}
