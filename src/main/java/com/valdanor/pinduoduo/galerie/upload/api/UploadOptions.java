package com.valdanor.pinduoduo.galerie.upload.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;

import okhttp3.Dns;

/**
 * Settings the app supplies to the uploader (GalerieService.setGalerieInnerImpl). The names are
 * the tree's; what the uploader reads from each is noted on it.
 */
public interface UploadOptions {
    /**
     * The User-Agent sent with every upload.
     */
    String getUploadUrl();

    /**
     * An anti-token for the upload APIs that require one.
     */
    String getBasePath();

    /**
     * The current access token, read again when the server answers 424.
     */
    String getBucket();

    /**
     * The app id ("3", "4", or "10" for signatures fetched from the request's own endpoint).
     */
    String getTokenPath();

    /**
     * The channel appended to sdk_version.
     */
    String getTokenTag();

    UploadFileConstant.UploadPathEnvironment getEnvironment();

    /**
     * Debug build.
     */
    boolean isParallelEnabled();

    /**
     * Upload to the IPv6 domains configured for the hosts.
     */
    boolean isExifCheckEnabled();

    /**
     * Marked non-null, so implementations must always return a credential.
     */
    @NonNull
    UploadCredential getCredential();

    UploadSession getSession();

    /**
     * The network environment: 0 public network, 1 office network.
     */
    int getRetryCount();

    /**
     * May return null.
     */
    @Nullable
    Dns getDns();
}
