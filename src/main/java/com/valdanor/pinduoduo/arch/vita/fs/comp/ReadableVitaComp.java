package com.valdanor.pinduoduo.arch.vita.fs.comp;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.vita.patch.inner.Md5Checker;

import java.io.File;
import java.util.List;

/**
 * A component opened for reading that holds its read lock until released.
 */
public interface ReadableVitaComp extends VitaComp {

    /**
     * Listeners hear of a release, or of collection without one.
     */
    void addListener(Listener listener);

    void removeListener(Listener listener);

    long getCompSize();

    @NonNull
    File getDir();

    @NonNull
    String getDirName();

    File getFilesDir();

    @NonNull
    String getMcmGroup();

    @NonNull
    List<String> getReadFiles();

    long getTimeOfBirth();

    boolean isIndependentStore();

    /**
     * Sets the checker this component uses for file digests.
     */
    void setMd5Checker(@NonNull Md5Checker md5Checker);

    interface Listener {

        void onRelease(ReadableVitaComp comp);

        /**
         * Called when the component is collected without having been released.
         */
        void unReleaseWhenFinalize(ReadableVitaComp comp);
    }
}
