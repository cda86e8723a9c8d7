package com.valdanor.pinduoduo.galerie.upload.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;

import okhttp3.Dns;

/**
 * Settings the app supplies to the uploader (GalerieService.setGalerieInnerImpl); what the
 * uploader reads from each is noted on it.
 */
public interface UploadOptions {
    /**
     * The User-Agent sent with every upload.
     */
    String getUserAgent();

    /**
     * An anti-token for the upload APIs that require one.
     */
    String getAntiToken();

    /**
     * The current access token, read again when the server answers 424.
     */
    String getAccessToken();

    /**
     * The app id ("3", "4", or "10" for signatures fetched from the request's own endpoint).
     */
    String getAppId();

    /**
     * The channel appended to sdk_version.
     */
    String getChannel();

    UploadFileConstant.UploadPathEnvironment getEnvironment();

    /**
     * Debug build.
     */
    boolean isDebug();

    /**
     * Upload to the IPv6 domains configured for the hosts.
     */
    boolean isIpv6Enabled();

    /**
     * Marked non-null, so implementations must always return a credential.
     */
    @NonNull
    UploadCredential getCredential();

    UploadSession getSession();

    /**
     * The network environment: 0 public network, 1 office network.
     */
    int getNetworkEnvironment();

    /**
     * May return null.
     */
    @Nullable
    Dns getDns();
}
