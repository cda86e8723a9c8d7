package com.valdanor.pinduoduo.arch.vita.fs.comp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * An installed component opened for reading; release it when done.
 */
public interface VitaComp {

    @NonNull
    String getCompId();

    @NonNull
    String getVersion();

    @NonNull
    String getType();

    long getInstallTime();

    @Nullable
    File getRootDir();

    @Nullable
    File getFile(@NonNull String path);

    /**
     * May return null, for example when the path is not in the component.
     */
    @Nullable
    InputStream getInputStream(@NonNull String path);

    @NonNull
    List<String> listFiles();

    boolean isReleased();

    /**
     * Release each opened component once done; it holds its read lock until then.
     */
    void release();
}
