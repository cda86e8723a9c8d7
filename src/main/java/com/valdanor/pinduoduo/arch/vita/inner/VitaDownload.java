/*
 * Static helpers that hand a component download list, or a status request, to the shared
 * VitaDownloaderV2 instance. getPatchType maps a download URL key back to its patch format by
 * comparing it with the first element of each of the remote info's six diff and full pairs.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.model.CompDownloadInfo;

import java.util.List;

public class VitaDownload {

    public static void downloadList(@NonNull List<CompDownloadInfo> compDownloadInfos) {
        VitaDownloaderV2.get().downloadList(compDownloadInfos);
    }

    public static UpdateStatus getUpdateStatus() {
        return VitaDownloaderV2.get().getUpdateStatus();
    }

    /**
     * Each format pairs a display label with a numeric id, and UNKNOWN's -1 stays outside the 1 to
     * 6 range of the real formats.
     */
    public enum PatchType {
        ZIP_DIFF("Zip Diff", 1),
        ZIP_FULL("Zip Full", 2),
        Z7_DIFF("7z Diff", 3),
        Z7_FULL("7z Full", 4),
        BR_DIFF("Br Diff", 5),
        BR_FULL("Br Full", 6),

        UNKNOWN("Unknown", -1);

        public final String val;
        public final int id;

        PatchType(@NonNull String v, int id) {
            this.val = v;
            this.id = id;
        }
    }

    /**
     * An empty or null key returns UNKNOWN before any pair is read. Diff pairs are tested before
     * full pairs, and Br before 7z before Zip, so the first match wins: a key equal to both the Br
     * diff and the Zip full URL gives BR_DIFF.
     */
    public static PatchType getPatchType(CompDownloadInfo compDownloadInfo, String urlKey) {
        if (TextUtils.isEmpty(urlKey)) {
            return PatchType.UNKNOWN;
        }

        if (urlKey.equals(compDownloadInfo.remoteInfo.getBrDiffPair().first)) {
            return PatchType.BR_DIFF;
        }

        if (urlKey.equals(compDownloadInfo.remoteInfo.getZ7DiffPair().first)) {
            return PatchType.Z7_DIFF;
        }

        if (urlKey.equals(compDownloadInfo.remoteInfo.getZipDiffPair().first)) {
            return PatchType.ZIP_DIFF;
        }

        if (urlKey.equals(compDownloadInfo.remoteInfo.getBrFullPair().first)) {
            return PatchType.BR_FULL;
        }

        if (urlKey.equals(compDownloadInfo.remoteInfo.getZ7FullPair().first)) {
            return PatchType.Z7_FULL;
        }

        if (urlKey.equals(compDownloadInfo.remoteInfo.getZipFullPair().first)) {
            return PatchType.ZIP_FULL;
        }

        return PatchType.UNKNOWN;
    }
}
