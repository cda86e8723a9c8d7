/*
 * Supplies a non-null instance on each get(); UploadClientFactory's supplier builds its
 * OkHttpClient on the first call.
 */
package com.valdanor.pinduoduo.upload.provider;

import androidx.annotation.NonNull;

public interface ClientSupplier<T> {

    @NonNull
    T get();
}
