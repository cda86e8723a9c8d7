/*
 * Lazily creates one OkHttpClient and one upload call factory for all uploads, each guarded by
 * double-checked locking on a volatile field. The first clientSupplier.get() also reads the
 * speed-limit AB flag, registers UploadAbListener and reads timeouts in seconds from
 * configuration. getUploadFactory hands that supplier to OkHttpCallFactory, which calls it only on
 * its first newCall.
 */
package com.valdanor.pinduoduo.upload;

import androidx.annotation.NonNull;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.upload.call.UploadCall;
import com.valdanor.pinduoduo.upload.request.UploadRequest;
import com.valdanor.pinduoduo.upload.request.UploadResponse;
import com.valdanor.pinduoduo.upload.multipart.OkHttpCallFactory;
import com.valdanor.pinduoduo.upload.provider.ClientSupplier;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class UploadClientFactory {

    /**
     * volatile so a thread that skips the lock in get() sees a fully built client.
     */
    public static volatile OkHttpClient sharedClient;

    public static long rwLimit;
    public static long coLimit;

    /**
     * Written by the first get() and again by UploadAbListener.onAbChanged.
     */
    public static boolean speedLimitEnabled;

    public static ClientSupplier<OkHttpClient> clientSupplier = new ClientSupplier<OkHttpClient>() {
        @NonNull
        @Override
        public OkHttpClient get() {
            if (sharedClient == null) {
                synchronized (UploadClientFactory.class) {
                    if (sharedClient == null) {
                        speedLimitEnabled = AbTest.instance().isFlowControl("ab_enable_speed_limit_6010", true);
                        AbTest.instance().addAbChangeListener(new UploadAbListener());

                        String rwLimitConfig = Configuration.getInstance().getConfiguration("galerie_upload.rw_limit", "36");
                        String coLimitConfig = Configuration.getInstance().getConfiguration("galerie_upload.co_limit", "12");

                        // 默认值 -- 正常情况下是36s/12s
                        rwLimit = 36;
                        coLimit = 12;
                        // If either parse fails, both limits fall back to 36 and 12, e.g. rw_limit
                        // "40" with co_limit "x" ends as 36/12, not 40/12.
                        try {

                            rwLimit = Long.parseLong(rwLimitConfig);
                            coLimit = Long.parseLong(coLimitConfig);
                        } catch (Throwable e) {
                            rwLimit = 36;
                            coLimit = 12;
                            Logger.e("GlobalFactory", "getDefaultOkHttpClient:e:%s", e.getMessage());
                        }

                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.readTimeout(rwLimit, TimeUnit.SECONDS);
                        builder.writeTimeout(rwLimit, TimeUnit.SECONDS);
                        builder.connectTimeout(coLimit, TimeUnit.SECONDS);

                        // Configuration is read once here, so later changes to rw_limit or
                        // co_limit do not affect this client.
                        sharedClient = builder.build();
                    }
                }
            }
            return sharedClient;
        }
    };

    @NonNull
    public static UploadCall.Factory<UploadRequest, UploadResponse> getUploadFactory() {
        if (uploadFactory == null) {
            // This lock differs from the one in get(), so creating the factory never waits on
            // client creation, which happens later inside OkHttpCallFactory.newCall.
            synchronized (OkHttpCallFactory.class) {
                if (uploadFactory == null) {
                    uploadFactory = new OkHttpCallFactory(clientSupplier);
                }
            }
        }
        return uploadFactory;
    }

    public static volatile UploadCall.Factory<UploadRequest, UploadResponse> uploadFactory;
}
