package com.valdanor.pinduoduo.upload.multipart;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.upload.call.UploadCall;
import com.valdanor.pinduoduo.upload.request.UploadRequest;
import com.valdanor.pinduoduo.upload.request.UploadResponse;
import com.valdanor.pinduoduo.upload.provider.ClientSupplier;

import java.util.Map;
import java.util.Objects;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

/**
 * Wraps clientSupplier's client in a shared client that resolves hosts with the upload's DNS.
 */
public class OkHttpCallFactory
        implements UploadCall.Factory<UploadRequest, UploadResponse> {

    public final Object clientLock = new Object();
    public final Object factoryLock = new Object();

    public ClientSupplier<OkHttpClient> clientSupplier;

    @Nullable
    public static volatile OkHttpClient sharedClient;

    public OkHttpCallFactory(@NonNull final ClientSupplier<OkHttpClient> supplier) {
        this.clientSupplier = supplier;
    }

    @NonNull
    @Override
    public UploadCall<UploadResponse> newCall(@NonNull UploadRequest request, @Nullable Dns dns, @Nullable Map<String, String> params) {
        // The first call's DNS fixes the resolver for all later calls; a DNS passed afterwards is
        // ignored.
        if (sharedClient == null) {
            synchronized (factoryLock) {
                if (sharedClient == null) {
                    Dns resolver = dns;
                    if (resolver == null) {
                        resolver = Dns.SYSTEM;
                    }
                    OkHttpClient client = clientSupplier.get();
                    Objects.requireNonNull(client);

                    // Derives a client from the supplier's client, keeping its timeouts and
                    // setting the resolver.
                    sharedClient = client.newBuilder().dns(resolver).build();
                }
            }
        }
        return new MultipartUploadCaller(sharedClient, request, params);
    }

}
