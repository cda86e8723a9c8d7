package meco.logger;

import java.util.Map;

/**
 * What the loaded core tells about itself, for MecoShell to hand on.
 */
public interface MecoShellProvider {
    String getChromiumVersion();

    Map<String, String> getCompExtraData();

    String getCrashInfo();

    String getMecoCoreVersion();

    /**
     * The SDK version is an int, while the core and Chromium versions come as strings.
     */
    int getMecoSDKVersion();

    String getMecoUserAgent();

    Map<String, Long> getPageCpuTimeMap();
}
