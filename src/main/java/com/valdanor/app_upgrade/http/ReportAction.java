package com.valdanor.app_upgrade.http;

/**
 * Steps of an upgrade as they are reported; the first three are the download's.
 */
public enum ReportAction {
    DownloadBegin(1),
    DownloadFail(2),
    DownloadOk(3),
    AlertShow(4),
    AlertClick(5),
    AlertCancel(6),
    InstallBegin(7),
    InstallOk(8);

    /**
     * code is sent as the report's "action", so existing codes must not be renumbered.
     */
    public final int code;

    ReportAction(int code) {
        this.code = code;
    }
}
