package com.valdanor.pinduoduo.common.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.sensitive_api.storage.SceneType;

import java.io.File;

/**
 * 文件存储服务
 */
public interface CacheStorage {
  /**
   * 获取缓存文件夹
   * @param context Context
   * @param sceneType Business scene, used to create directory
   * @return The cache directory used by this business scene
   */
  @NonNull
  File getCacheDirectory(@NonNull Context context, @NonNull SceneType sceneType);

  /**
   * The name argument is not used by CacheStorageImpl.
   */
  boolean deleteFile(@NonNull File fileName, @NonNull String name);

  /**
   * Removes a file or a whole directory tree; name is not used by CacheStorageImpl.
   */
  boolean deleteTree(@NonNull File path, @NonNull String name);

  /**
   * Same layout as getCacheDirectory but under the app files directory.
   */
  @NonNull
  File getFilesDirectory(@NonNull Context context, @NonNull SceneType sceneType);
}
