package com.valdanor.pinduoduo.upload.multipart;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.upload.call.UploadCall;
import com.valdanor.pinduoduo.upload.request.UploadRequest;
import com.valdanor.pinduoduo.upload.request.UploadResponse;
import com.valdanor.pinduoduo.upload.provider.ClientSupplier;

import java.util.Map;
import java.util.Objects;

import okhttp3.EventListener;
import okhttp3.OkHttpClient;

/**
 * Wraps clientSupplier's client in a shared client that has an event listener.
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
    public UploadCall newCall(@NonNull Object requestObject, @Nullable EventListener eventListenerFactory, @Nullable Map _args) {
        UploadRequest request = (UploadRequest) requestObject;

        // The first call's eventListenerFactory fixes the listener for all later calls; listeners
        // passed afterwards are ignored.
        if (sharedClient == null) {
            synchronized (factoryLock) {
                if (sharedClient == null) {
                    EventListener factory = eventListenerFactory;
                    if (factory == null) {
                        factory = EventListener.NONE;
                    }
                    OkHttpClient client = clientSupplier.get();
                    Objects.requireNonNull(client);

                    // Derives a client from the supplier's client, keeping its timeouts and adding
                    // the listener.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder(client);
                    builder.eventListener(factory);
                    sharedClient = new OkHttpClient(builder);
                }
            }
        }
        return new MultipartUploadCaller(sharedClient, request, _args);
    }

}
