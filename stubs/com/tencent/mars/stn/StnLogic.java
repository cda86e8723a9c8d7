/*
 * Stand-in for Tencent Mars' StnLogic, whose long and short links are native and not served. It
 * keeps the server addresses it is given; with no native link there is nothing to connect, so
 * makesureLongLinkConnected only logs.
 */
package com.tencent.mars.stn;

import android.util.Log;

import java.util.Arrays;

public class StnLogic {
    private static final String TAG = "StnLogic";
    private static String longLinkHost;
    private static int[] longLinkPorts;
    private static String longLinkDebugIp;
    private static int shortLinkPort;
    private static String shortLinkDebugIp;

    public static synchronized void setLonglinkSvrAddr(String host, int[] ports, String debugIP) {
        longLinkHost = host;
        longLinkPorts = ports;
        longLinkDebugIp = debugIP;
    }

    public static synchronized void setShortlinkSvrAddr(int port, String debugIP) {
        shortLinkPort = port;
        shortLinkDebugIp = debugIP;
    }

    public static synchronized void makesureLongLinkConnected() {
        Log.i(TAG, "no native long link to connect to " + longLinkHost + Arrays.toString(longLinkPorts)
                + " (debug ip " + longLinkDebugIp + "), short link port " + shortLinkPort + " (debug ip " + shortLinkDebugIp + ")");
    }
}
