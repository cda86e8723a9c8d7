/*
 * Patch lifecycle events with fixed codes; the numbering skips 11 to 13, so read code, not ordinal
 * (PatchClear has ordinal 8, code 14).
 */
package com.valdanor.pinduoduo.common_upgrade;

public enum PatchAction {
    DownloadBegin(3),
    DownloadFail(4),
    DownloadOk(5),
    InstallBegin(6),
    InstallFail(7),
    InstallOk(8),
    LoadFail(9),
    LoadOk(10),
    PatchClear(14),
    LoadStart(15);

    public final int code;

    PatchAction(int code){
        this.code = code;
    }
}
