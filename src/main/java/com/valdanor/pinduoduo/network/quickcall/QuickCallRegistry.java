/*
 * Keeps QuickCall objects by string key in one static, unsynchronized HashMap.
 */
package com.valdanor.pinduoduo.network.quickcall;

import com.valdanor.pinduoduo.arch.quickcall.QuickCall;

import java.util.HashMap;

public class QuickCallRegistry {

    public static HashMap<String, QuickCall> quickCalls = new HashMap<>();
}
