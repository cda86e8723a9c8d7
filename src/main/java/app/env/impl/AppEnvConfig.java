/*
 * Supplies upload settings. The test-environment flag chooses between a test host and a production
 * host for API and signature calls. The upload host is taken from the network config's primary
 * host URL, and the user agent comes from the key-value store. The anti-token, access token and
 * DNS are null, and IPv6 is off. The app version name serves as the channel.
 */
package app.env.impl;

import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompatApi21;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;
import com.valdanor.pinduoduo.galerie.upload.api.UploadCredential;
import com.valdanor.pinduoduo.galerie.upload.api.UploadOptions;
import com.valdanor.pinduoduo.galerie.upload.api.UploadSession;
import com.valdanor.pinduoduo.appcore.app.AppInfo;

import app.common.KvStore;
import app.network.config.UrlConfigDelegate;

import okhttp3.Dns;

/**
 * 应用环境配置实现类
 * <p>
 * 实现 UploadOptions 接口，为上传提供应用环境配置：
 * - 默认的上传路径环境
 * - 按测试/正式环境选择的 API、上传与签名主机名
 * - 本地存储的 User-Agent
 * - 应用 ID "10"，应用版本名作为渠道
 * - 测试环境即调试，不强制 IPv6
 */
public class AppEnvConfig implements UploadOptions {

    @Override
    public UploadSession getSession() {
        // Each call returns a new anonymous session that adds nothing of its own.
        return new UploadSession() {};
    }

    @Override
    public UploadFileConstant.UploadPathEnvironment getEnvironment() {
        return UploadFileConstant.UploadPathEnvironment.DEFAULT_ENVIRONMENT;
    }

    @NonNull
    @Override
    public UploadCredential getCredential() {
        // A new credential per call. Its host methods read the environment flag each time they
        // run, so later calls see a change of that flag.
        return new UploadCredential() {
            @NonNull
            @Override
            public String getApiHost() {
                return PlaybackStateCompatApi21.isHtjEnv() ? "apiv2.testhost.example" : "api.shopco.example";
            }

            @NonNull
            @Override
            public String getUploadHost() {
                // Only the host part of the configured primary URL is kept; the scheme, port and
                // path are dropped.
                Uri primaryHost = Uri.parse(UrlConfigDelegate.delegate.getPrimaryHosts());
                return primaryHost.getHost();
            }

            @NonNull
            @Override
            public String getSignatureHost() {
                return PlaybackStateCompatApi21.isHtjEnv() ? "apiv2.testhost.example" : "api.shopco.example";
            }
        };
    }

    @Override
    public boolean isDebug() {
        // Debug mode follows the same test-environment flag that picks the hosts.
        return PlaybackStateCompatApi21.isHtjEnv();
    }

    @Override
    public String getAntiToken() {
        return null;
    }

    @Override
    public String getUserAgent() {
        // An empty string is returned when no user agent has been stored.
        String userAgent = KvStore.sDefault.getString("KV_USER_AGENT", "");
        return userAgent;
    }

    @Override
    public String getAppId() {
        return "10";
    }

    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public String getChannel() {
        return AppInfo.getVersionName();
    }

    @Override
    public int getNetworkEnvironment() {
        // Zero is the public network.
        return 0;
    }

    @Override
    public Dns getDns() {
        return null;
    }

    @Override
    public boolean isIpv6Enabled() {
        return false;
    }
}
