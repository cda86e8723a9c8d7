/*
 * Maps each business scene to a subdirectory of the app's internal cache or files directory,
 * creating it on first use, and deletes single files or whole trees through SensitiveApi.delete.
 * The name arguments of both delete methods are not used.
 */
package com.valdanor.pinduoduo.common.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.sensitive_api.storage.SceneType;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.io.File;

public class CacheStorageImpl implements CacheStorage {
  @NonNull
  @Override
  public File getCacheDirectory(@NonNull Context context, @NonNull SceneType sceneType) {
    File cacheStorage = new File(context.getCacheDir(), sceneType.getDir());
    // The result of mkdirs is not checked, so the returned File may still not exist if creation
    // failed.
    if (!cacheStorage.exists()) {
      cacheStorage.mkdirs();
    }
    return cacheStorage;

  }

  @Override
  public boolean deleteFile(@NonNull File fileName, @NonNull String name) {
    return SensitiveApi.delete(fileName);
  }

  @Override
  public boolean deleteTree(@NonNull File path, @NonNull String name) {
    return deleteRecursively(path);
  }

  @NonNull
  @Override
  public File getFilesDirectory(@NonNull Context context, @NonNull SceneType sceneType) {
    File cacheStorage = new File(context.getFilesDir(), sceneType.getDir());
    if (!cacheStorage.exists()) {
      cacheStorage.mkdirs();
    }
    return cacheStorage;
  }

  public final boolean deleteRecursively(@NonNull File fileOrDir) {
    boolean success = false;
    // Children go first because a directory can only be removed once empty; a child's failure is
    // not recorded, and only the directory's own delete decides the result.
    if (fileOrDir.isDirectory()) {
      File[] children = fileOrDir.listFiles();
      if (children != null) {
        for (File child : children) {
          deleteRecursively(child);
        }
      }
      success = SensitiveApi.delete(fileOrDir);
    } else if (!fileOrDir.exists() || SensitiveApi.delete(fileOrDir)) {
      success = true;
    }
    return success;
  }


}
