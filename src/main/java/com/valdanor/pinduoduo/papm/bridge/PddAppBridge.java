package com.valdanor.pinduoduo.papm.bridge;

/**
 * The host side of the crash plugin, as the process information sees it (CrashPluginHelper.host).
 */
public interface PddAppBridge {
}
