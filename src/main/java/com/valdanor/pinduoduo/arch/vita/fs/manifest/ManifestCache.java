package com.valdanor.pinduoduo.arch.vita.fs.manifest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.inner.VitaFileManager;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manifests of installed components, read once per component version.
 */
public class ManifestCache {

    private final Map<String, CompManifest> cache = new ConcurrentHashMap<>();

    /**
     * The manifest of the installed version, or null when the component or its manifest is
     * missing.
     */
    @Nullable
    public CompManifest getLocalManifest(@NonNull String compKey) {
        LocalComponentInfo local = VitaContext.getVitaFileManager().getLocalComponent(compKey);
        if (local == null) {
            return null;
        }
        // The version is part of the key, so after an upgrade the cache misses and the new
        // version's manifest file is read.
        String key = compKey + "@" + local.version;
        CompManifest manifest = cache.get(key);
        if (manifest == null) {
            File file = VitaFileManager.get().getManifestFile(local.dirName, compKey);
            // A missing file isn't cached, so the next call looks for it again.
            if (!file.exists()) {
                return null;
            }
            manifest = new CompManifest(ManifestReader.readKeepFiles(file, compKey, local.version));
            cache.put(key, manifest);
        }
        return manifest;
    }
}
