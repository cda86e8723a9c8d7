/*
 * Lays out Meco component storage under a per-ABI app directory: a cached root, a dexs parent
 * holding dex_ prefixed version directories, a dex_temp staging area, and odex and jniLibs
 * directories beside a dex. Every path is joined through buildPath. The two getLatest lookups list
 * the dexs parent through a directory filter, sort the result with SemanticDexComparator and take
 * from the end. Marker files steer this: markUpdate excludes a directory from
 * getLatestDexNormalDir, and markComponentIllegal writes a poison file into the directory that
 * lookup picks.
 */
package meco.core.fs;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.meco.base.utils.FileUtils;
import com.android.meco.base.utils.ProcessUtils;

import helper.app.kit.DexDirFilter;
import helper.app.kit.NormalDexDirFilter;
import helper.app.kit.SemanticDexComparator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import meco.core.utils.MecoCoreUtil;
import meco.logger.MLog;

public class MecoFs {

    public static final String DEX_DIR_PREFIX = "dex_";
    private static final String TAG = "Meco.MecoFs";
    private static final String ROOT_32 = "meco";
    private static final String ROOT_64 = "meco_64";
    private static final String DEX_PARENT_DIR = "dexs";
    private static final String DEX_TEMP_DIR = "dex_temp";
    private static final String ODEX_PATH = "odex";
    private static final String JNI_LIBS_PATH = "jniLibs";

    /**
     * Set by the first getRoot call and reused afterwards, so the ABI choice is fixed from then
     * on.
     */
    private static String rootPath;

    /**
     * Appends each segment plus a separator unless it already ends with one, then drops one
     * trailing separator, e.g. ("/r/", "dexs") builds "/r/dexs/" and returns "/r/dexs"; a null
     * array gives "".
     */
    @NonNull
    public static String buildPath(@Nullable String... strings) {
        if (strings == null) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        for (String item : strings) {
            builder.append(item);
            if (!item.endsWith(File.separator)) {
                builder.append(File.separator);
            }
        }
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == File.separatorChar) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Creates parent/name with any missing ancestors and returns its absolute path; an IOException
     * is logged and yields null.
     */
    private static String createDir(Context context, @NonNull String parent, @NonNull String name) {
        try {
            File versionDir = new File(parent, name);
            FileUtils.forceMkdir(versionDir);
            return versionDir.getAbsolutePath();
        } catch (IOException e) {
            MLog.e(TAG, "createDir: create failed", e);
        }

        return null;
    }

    /**
     * Unlike createDir, parent is relative to the Meco root, giving root/parent/name. An existing
     * file is kept because createNewFile only creates when absent; null after a logged
     * IOException.
     */
    public static String createFile(Context context, @NonNull String parent, @NonNull String name) {
        String filePath = MecoFs.buildPath(MecoFs.getRoot(context), parent, name);
        try {
            FileUtils.forceMkDirParent(filePath);
            final File file = new File(filePath);
            file.createNewFile();
            return filePath;
        } catch (IOException e) {
            MLog.e(TAG, "createFile: failed", e);
        }

        return null;
    }

    @Nullable
    public static String createTempDexDir(Context context, @NonNull String name) {
        String mecoTempDexDirParent = getTempDexDirParent(context);
        return createDir(context, mecoTempDexDirParent, name);
    }

    public static String getDexParentDir(Context context) {
        return MecoFs.buildPath(MecoFs.getRoot(context), DEX_PARENT_DIR);
    }

    /**
     * @return 新版dex内置store路径
     */
    @SuppressWarnings("ConstantConditions")
    public static String getLatestDexDir(Context context) {
        File mecoDexParent = new File(MecoFs.getDexParentDir(context));
        // listFiles is null when the dexs parent is missing or not a directory; that and an empty
        // listing both end in null.
        File[] dexDirs = mecoDexParent.listFiles(DexDirFilter.INSTANCE);

        if (dexDirs != null && dexDirs.length > 0) {
            // Sorted in place without the comparator's illegal filter; the last element is the
            // result.
            sortSemanticDexs(dexDirs, false);
            return dexDirs[dexDirs.length - 1].getAbsolutePath();
        }

        return null;
    }

    public static String getJniLibsDir(@NonNull String dexDirPath) {
        return MecoFs.buildPath(dexDirPath, JNI_LIBS_PATH);
    }

    /**
     * @return 内置store路径
     */
    @SuppressWarnings("ConstantConditions")
    public static String getLatestDexNormalDir(Context context) {
        String mecoDexParentDir = MecoFs.getDexParentDir(context);
        File mecoDexParent = new File(mecoDexParentDir);
        File[] initDexDirs = mecoDexParent.listFiles(NormalDexDirFilter.INSTANCE);

        if (initDexDirs != null && initDexDirs.length > 0) {
            sortSemanticDexs(initDexDirs, false);
            // Walks from the end toward the start, returning the first directory without a
            // markUpdate file: sorted [a, b, c] with only c marked returns b, and all three marked
            // returns null.
            for (int i = initDexDirs.length - 1; i >= 0; i--) {
                if (!new File(initDexDirs[i].getAbsolutePath(), "markUpdate").exists()) {
                    return initDexDirs[i].getAbsolutePath();
                }
            }
        }

        return null;
    }

    /**
     * Sibling odex directory of the given file, e.g. /t/x.dex gives /t/odex.
     */
    public static String getOdexPath(File tempDex) {
        return MecoFs.buildPath(tempDex.getParent(), ODEX_PATH);
    }

    public static String getOdexPathByParentDir(@NonNull String parent) {
        return MecoFs.buildPath(parent, ODEX_PATH);
    }

    private static String getRoot(Context context) {
        if (!TextUtils.isEmpty(rootPath)) {
            return rootPath;
        }
        // Uses meco_64 when MecoCoreUtil reports an arm64 apk, else meco; Context.getDir creates
        // the directory if needed.
        return (rootPath = getRootAbsPath(context, MecoCoreUtil.isArm64Apk() ? ROOT_64 : ROOT_32));
    }

    private static String getRootAbsPath(Context context, String dirName) {
        return context.getDir(dirName, Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getSemanticVersionPrefix() {
        // Depends on the bitness of the running process, not on the apk ABI that getRoot uses.
        return ProcessUtils.is64Process() ? "500.0." : "0.0.";
    }

    @NonNull
    public static String getTargetDexDir(Context context, @NonNull String name) {
        return MecoFs.buildPath(MecoFs.getDexParentDir(context),
                MecoFs.DEX_DIR_PREFIX + name);
    }

    public static String getTempDexDirParent(Context context) {
        return MecoFs.buildPath(MecoFs.getRoot(context), DEX_TEMP_DIR);
    }

    /**
     * 从文件层面标记异常组件
     */
    public static boolean markComponentIllegal(Context context) {
        // True once the poison file exists in the getLatestDexNormalDir result; false only when
        // creating it throws IOException.
        try {
            String latestNormalDexDir = getLatestDexNormalDir(context);
            FileUtils.createFileIfNotExist(latestNormalDexDir, "poison");
            return true;
        } catch (IOException e) {
            MLog.e(TAG, "markComponentIllegal: create illegal file failure", e);
            return false;
        }
    }

    public static void sortSemanticDexs(File[] dexDirs, boolean isIllegalFilter) {
        if (dexDirs != null && dexDirs.length > 0) {
            Arrays.sort(dexDirs, new SemanticDexComparator(isIllegalFilter));
        }
    }

    /**
     * MECO在64位进程下会删除所有32位数据
     */
    public static void tryToDeleteArm32DataOnArm64(Context context) {
        // Returns early without a context or outside a 64-bit process, so 32-bit data is only
        // removed from a 64-bit process.
        if (context == null) {
            return;
        }

        if (!ProcessUtils.is64Process()) {
            return;
        }

        try {
            MLog.i(TAG, "tryToDeleteArm32DataOnArm64: try to delete arm32 data");
            HashSet<File> arm32Files = new HashSet<>();

            // 1、getDir创建的meco目录
            File arm32Root1 = new File(getRootAbsPath(context, ROOT_32));
            arm32Files.add(arm32Root1);

            // 2、与files目录同级的meco目录
            File arm32DeprecatedDir = new File(context.getFilesDir().getParent(), ROOT_32);
            arm32Files.add(arm32DeprecatedDir);

            for (File arm32File : arm32Files) {
                // Only existing directories whose listing succeeds are deleted; deleteQuietly
                // reports failure through its result instead of throwing.
                if (arm32File.exists() && arm32File.isDirectory() && arm32File.list() != null) {
                    boolean deleteSet = FileUtils.deleteQuietly(arm32File);
                    MLog.i(TAG, "tryToDeleteArm32DataOnArm64: deleted arm32 result : %b, absolutePath: %s, canonicalPath: %s",
                            deleteSet,
                            arm32File.getAbsolutePath(),
                            arm32File.getCanonicalPath());
                }
            }
        } catch (IOException e) {
            // An IOException from getCanonicalPath in the log call lands here and skips any
            // remaining candidate.
            MLog.e(TAG, "tryToDeleteArm32DataOnArm64: exception, ", e);
        }
    }

}
