package com.valdanor.pinduoduo.arch.vita.model;

import androidx.core.util.Pair;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;

/**
 * One component update on its way: the remote version, the package chosen for it and what each
 * step cost.
 */
public class CompDownloadInfo {

    @Nullable
    public final RemoteComponentInfo remoteInfo;

    public final String localVersion;

    /** When the current download began; reset as each package download starts. */
    public long startTime = System.currentTimeMillis();

    /**
     * The url and md5 of the package being downloaded; empty until the first package is chosen.
     */
    public Pair<String, String> downloadingMeta = Pair.create("", "");

    public boolean downloadImmediately;

    public int downloadPriority;

    public boolean downloadIsBgSuspend;

    public boolean downloadIsJumpSuspend;

    public boolean isDegrade;

    public boolean isSupportZipDiff;

    public boolean isZipDiffPackage;

    public boolean isFrag;

    public String zipDiffFiles;

    public String downloadUrl;

    public float downloadSize;

    public long downloadTime;

    public long downloadNetTime;

    public long decryptTime;

    public long decompressTime;

    public long patchTime;

    public long patchUpgradeTime;

    public boolean verifySignResult;

    public long verifySignSize;

    public long verifySignTime;

    /**
     * remoteInfo may stay null. Every other field starts at zero, false or null and is filled in
     * by the steps as they run.
     */
    public CompDownloadInfo(@Nullable RemoteComponentInfo remoteInfo, String localVersion) {
        this.remoteInfo = remoteInfo;
        this.localVersion = localVersion;
    }
}
