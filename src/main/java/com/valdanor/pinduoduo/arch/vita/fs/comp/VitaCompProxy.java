package com.valdanor.pinduoduo.arch.vita.fs.comp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Hands a component out through the VitaComp methods only, so callers cannot reach the reading
 * internals of the component behind it.
 */
public class VitaCompProxy implements VitaComp {

    private final VitaComp comp;

    /**
     * Wrapping hides the extra methods of the component behind it: the proxy cannot be cast back
     * to ReadableVitaComp.
     */
    public VitaCompProxy(@NonNull VitaComp comp) {
        this.comp = comp;
    }

    @NonNull
    @Override
    public String getCompId() {
        return comp.getCompId();
    }

    @NonNull
    @Override
    public String getVersion() {
        return comp.getVersion();
    }

    @NonNull
    @Override
    public String getType() {
        return comp.getType();
    }

    @Override
    public long getInstallTime() {
        return comp.getInstallTime();
    }

    @Nullable
    @Override
    public File getRootDir() {
        return comp.getRootDir();
    }

    @Nullable
    @Override
    public File getFile(@NonNull String path) {
        return comp.getFile(path);
    }

    @Nullable
    @Override
    public InputStream getInputStream(@NonNull String path) {
        return comp.getInputStream(path);
    }

    @NonNull
    @Override
    public List<String> listFiles() {
        return comp.listFiles();
    }

    @Override
    public boolean isReleased() {
        return comp.isReleased();
    }

    /**
     * The proxy keeps no state, so isReleased always reflects the wrapped component.
     */
    @Override
    public void release() {
        comp.release();
    }
}
