package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.model.VitaUriFile;

import java.util.List;
import java.util.Map;

/**
 * Loads files of components by uri.
 */
public interface VitaUriLoader {

    @NonNull
    Builder builder();

    interface Builder {

        /**
         * Returns the builder, so calls can be chained before a load.
         */
        @NonNull
        Builder defaultDirectory(@NonNull String defaultDirectory);

        @Nullable
        VitaUriFile load(@NonNull String uri);

        @NonNull
        Map<String, VitaUriFile> load(@NonNull List<String> uris);

        /**
         * Asynchronous form of load: the result map comes through the listener instead of being
         * returned.
         */
        void load(@NonNull List<String> uris, @NonNull Listener listener);
    }

    interface Listener {
        void onLoadResult(@NonNull Map<String, VitaUriFile> result);
    }
}
