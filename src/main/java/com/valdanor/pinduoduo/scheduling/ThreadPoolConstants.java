/*
 * Defines DEFAULT_STATE as zero; loading the class also runs a static block that builds three
 * maps.
 */
package com.valdanor.pinduoduo.scheduling;

import java.util.concurrent.ConcurrentHashMap;

public class ThreadPoolConstants {

    public static final int DEFAULT_STATE = 0;

    static {
        new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
    }

}
