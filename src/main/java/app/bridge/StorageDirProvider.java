package app.bridge;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.sensitive_api.storage.SceneType;
import com.valdanor.pinduoduo.common.storage.CacheStorage;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.io.File;

/**
 * 存储目录提供者类
 * Storage Directory Provider Class
 * <p>
 * 该类实现 CacheStorage 接口，按场景类型提供缓存目录和文件目录，
 * 并把文件删除交给 SensitiveApi。
 * <p>
 * This class implements the CacheStorage interface, provides cache and files
 * directories per scene type, and hands file deletion to SensitiveApi.
 */
public class StorageDirProvider implements CacheStorage {

    /**
     * 获取缓存目录
     * Get cache directory
     * <p>
     * 根据指定的场景类型获取缓存目录，不存在时尝试创建。
     * <p>
     * Gets the cache directory for the specified scene type and tries to create it if missing.
     *
     * @param context 应用上下文 / Application context
     * @param scene 场景类型 / Scene type
     * @return 缓存目录的文件对象 / File object of the cache directory
     */
    @NonNull
    @Override
    public File getCacheDirectory(@NonNull Context context,
                                  @NonNull SceneType scene) {
        // The directory is a subdirectory of the app cache dir named by scene.getDir(). It is
        // returned even if ensureDirectory could not create it.
        File baseDir = new File(context.getCacheDir(), scene.getDir());
        ensureDirectory(baseDir);
        return baseDir;
    }

    /**
     * 删除文件
     * Delete file
     *
     * @param fileOrDir 要删除的文件或目录 / File or directory to delete
     * @param param 保留参数，当前未使用 / Reserved parameter, currently unused
     * @return SensitiveApi 的返回结果 / Result returned by SensitiveApi
     */
    @Override
    public boolean deleteFile(@NonNull File fileOrDir,
                              @NonNull String param) {
        // param is ignored. The result comes straight from SensitiveApi.deleteRecursively.
        boolean deleted = SensitiveApi.deleteRecursively(fileOrDir);
        return deleted;
    }

    /**
     * 删除目录树
     * Delete directory tree
     *
     * @param rootDir 要删除的根目录 / Root directory to delete
     * @param param 保留参数，当前未使用 / Reserved parameter, currently unused
     * @return SensitiveApi 的返回结果 / Result returned by SensitiveApi
     */
    @Override
    public boolean deleteTree(@NonNull File rootDir,
                              @NonNull String param) {
        // Same call as deleteFile, so a single file and a directory tree are handled alike.
        boolean cleaned = SensitiveApi.deleteRecursively(rootDir);
        return cleaned;
    }

    /**
     * 获取文件目录
     * Get files directory
     * <p>
     * 根据指定的场景类型获取文件目录，不存在时尝试创建。
     * <p>
     * Gets the files directory for the specified scene type and tries to create it if missing.
     *
     * @param context 应用上下文 / Application context
     * @param scene 场景类型 / Scene type
     * @return 文件目录的文件对象 / File object of the files directory
     */
    @NonNull
    @Override
    public File getFilesDirectory(@NonNull Context context,
                                  @NonNull SceneType scene) {
        // The directory sits under the app files dir. As with the cache dir, a failed creation is
        // not reported to the caller.
        File filesDir = new File(context.getFilesDir(), scene.getDir());
        ensureDirectory(filesDir);
        return filesDir;
    }

    /**
     * 确保目录存在
     * Ensure directory exists
     * <p>
     * 检查指定的目录是否存在，如果不存在则创建它。
     * <p>
     * Checks if the specified directory exists, and creates it if it doesn't.
     *
     * @param dir 要确保存在的目录 / Directory to ensure exists
     * @return 目录是否存在或创建成功 / Whether the directory exists or was created successfully
     */
    public final boolean ensureDirectory(File dir) {
        // 如果目录已存在，直接返回 true
        // If directory already exists, return true directly
        if (dir.exists()) {
            // An existing path counts as success even when it is a regular file and not a
            // directory.
            return true;
        }

        // mkdirs() creates any missing parents. It returns false on failure, and also when another
        // thread created the directory first.
        boolean created = dir.mkdirs();
        return created;
    }

}
