package com.valdanor.pinduoduo.arch.vita.fs.manifest;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

/**
 * The files a component's manifest keeps.
 */
public class CompManifest {

    private final Set<String> files;

    public CompManifest(@NonNull Set<String> files) {
        // This is a view over the caller's set, so later changes to that set still show here.
        this.files = Collections.unmodifiableSet(files);
    }

    @NonNull
    public Set<String> getFiles() {
        return files;
    }
}
