package com.valdanor.pinduoduo.reporting;

import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant.UploadPathEnvironment;
import com.valdanor.pinduoduo.common.upload.task.GalerieService;
import com.valdanor.pinduoduo.galerie.upload.api.UploadCredential;
import com.valdanor.pinduoduo.galerie.upload.api.UploadOptions;
import com.valdanor.pinduoduo.galerie.upload.api.UploadSession;

import okhttp3.Dns;

/**
 * The uploader's settings for the reporting tests: the signature and upload hosts are the local
 * server, the app id is the app's own.
 */
public class LocalUploadHosts implements UploadOptions {
    /**
     * The local server's base URL. The credential below returns it as the API, signature and
     * upload host, so every request the uploader makes reaches that one server.
     */
    private final String host;

    public LocalUploadHosts(String host) {
        this.host = host;
    }

    @Override public String getUserAgent() { return "test-agent"; }
    @Override public String getAntiToken() { return ""; }
    @Override public String getAccessToken() { return ""; }
    @Override public String getAppId() { return GalerieService.APPID_C; }
    @Override public String getChannel() { return ""; }
    @Override public UploadPathEnvironment getEnvironment() { return UploadPathEnvironment.DEFAULT_ENVIRONMENT; }
    @Override public boolean isDebug() { return false; }
    @Override public boolean isIpv6Enabled() { return false; }
    @Override public UploadSession getSession() { return null; }
    @Override public int getNetworkEnvironment() { return 0; }
    @Override public Dns getDns() { return Dns.SYSTEM; }

    @Override
    public UploadCredential getCredential() {
        // Each call builds a new credential, but every one answers with the same host.
        return new UploadCredential() {
            @Override public String getApiHost() { return host; }
            @Override public String getSignatureHost() { return host; }
            @Override public String getUploadHost() { return host; }
        };
    }
}
