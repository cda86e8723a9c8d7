/*
 * Wraps the StnLogic calls that set the long-link and short-link server addresses and ensure the
 * long link is connected, so that none of their errors reach the caller. Each method tries the
 * call once. If it fails with UnsatisfiedLinkError, meaning the native method could not be linked,
 * it logs a warning and tries exactly once more. Any other Throwable, or a failed retry, is only
 * logged as an error, and every method returns normally either way.
 */
package com.tencent.mars.stn;

import android.util.Log;

import com.tencent.mars.xlog.PLog;

public class StnLogicWrapper {
    public static final String TAG = "StnLogicWrapper";

    public StnLogicWrapper() {

    }

    public static void setLonglinkSvrAddr(final String host, final int[] ports, final String debugIP) {
        try {
            StnLogic.setLonglinkSvrAddr(host, ports, debugIP);
        } catch (UnsatisfiedLinkError e1) {
            PLog.w(TAG, "setLonglinkSvrAddr retry once, ule:%s", Log.getStackTraceString(e1));
            try {
                StnLogic.setLonglinkSvrAddr(host, ports, debugIP);
            } catch (Throwable retryError) {
                PLog.e(TAG, "setLonglinkSvrAddr retry once but failed, e:%s", Log.getStackTraceString(retryError));
            }
        } catch (Throwable t) {
            // Failures other than a link error are not retried, because a second identical call is
            // not expected to behave differently.
            PLog.e(TAG, "setLonglinkSvrAddr failed, e:%s", Log.getStackTraceString(t));
        }
    }

    public static void setLonglinkSvrAddr(final String host, final int[] ports) {
        // Passes a null debugIP, so StnLogic receives only the host and ports.
        setLonglinkSvrAddr(host, ports, null);
    }

    /**
     * set shortlink address
     */
    public static void setShortlinkSvrAddr(final int port, final String debugIP) {
        try {
            StnLogic.setShortlinkSvrAddr(port, debugIP);
        } catch (UnsatisfiedLinkError e1) {
            PLog.w(TAG, "setShortlinkSvrAddr retry once, ule:%s", Log.getStackTraceString(e1));
            try {
                StnLogic.setShortlinkSvrAddr(port, debugIP);
            } catch (Throwable retryError) {
                PLog.e(TAG, "setShortlinkSvrAddr retry once but failed, e:%s", Log.getStackTraceString(retryError));
            }
        } catch (Throwable t) {
            PLog.e(TAG, "setShortlinkSvrAddr failed, e:%s", Log.getStackTraceString(t));
        }
    }

    /**
     * set shortlink address
     */
    public static void setShortlinkSvrAddr(final int port) {
        // Passes a null debugIP, so StnLogic receives only the port.
        setShortlinkSvrAddr(port, null);
    }

    public static void makesureLongLinkConnected() {
        try {
            StnLogic.makesureLongLinkConnected();
        } catch (UnsatisfiedLinkError e1) {
            PLog.w(TAG, "makesureLongLinkConnected retry once, ule:%s", Log.getStackTraceString(e1));
            try {
                StnLogic.makesureLongLinkConnected();
            } catch (Throwable retryError) {
                PLog.e(TAG, "makesureLongLinkConnected retry once but failed, e:%s", Log.getStackTraceString(retryError));
            }
        } catch (Throwable t) {
            PLog.e(TAG, "makesureLongLinkConnected failed, e:%s", Log.getStackTraceString(t));
        }
    }
}
