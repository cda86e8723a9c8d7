/*
 * Supplies the built-in backup data that VitaBackupImpl filters per process. Both public factories
 * return a new, empty, mutable collection on every call, so as written no components or backup
 * files are listed. createVitaComponent wraps fixed values in a read-only IVitaComponent.
 */
package com.valdanor.pinduoduo.arch.vita.backup;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.model.IVitaComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuiltInInfo {

    /**
     * Keys are component unique names and values are that component's file list, as VitaBackupImpl
     * reads them. A fresh HashMap is returned on each call, so a caller may change it without
     * affecting later calls.
     */
    @NonNull
    public static Map<String, List<String>> createVitaBackupFileMap() {
        return new HashMap<>();
    }

    @NonNull
    private static IVitaComponent createVitaComponent(@NonNull String uniqueName, @NonNull String version, @NonNull String dirName, @NonNull String type, @NonNull String buildNumber, long size, int backupType, int compAttr) {
        return new IVitaComponent() {

            @Override
            public int backupType() {
                return backupType;
            }

            @NonNull
            @Override
            public String toString() {
                // Gives "uniqueName:version", for example "a:1.2.0", which is the form that
                // appears when VitaBackupImpl logs its component map.
                return uniqueName + ":" + version;
            }

            @NonNull
            @Override
            public String dirName() {
                return dirName;
            }

            @NonNull
            @Override
            public String type() {
                return type;
            }

            @NonNull
            @Override
            public String buildNumber() {
                return buildNumber;
            }

            @Override
            public long fileSize() {
                return size;
            }

            @NonNull
            @Override
            public String uniqueName() {
                return uniqueName;
            }

            @NonNull
            @Override
            public String version() {
                return version;
            }
        };
    }

    @NonNull
    public static List<IVitaComponent> createVitaComponents() {
        // A new empty list on each call, so VitaBackupImpl's filtering loop does nothing and its
        // component map ends up empty.
        return new ArrayList<>();
    }
}
