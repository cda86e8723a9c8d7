/*
 * Copies asset trees and files to disk, copies and moves directories recursively, and sums file
 * sizes. copyAssetsFiles and copyFolder walk a tree depth-first: they recurse into each child
 * directory and copy each leaf with a 1 KB buffer. moveFolder first tries a rename, falls back to
 * Files.move or copyFile, and merges into an existing target by recursing per child. copyFile,
 * copyFolder and moveFolder answer false on failure while the walk goes on, so one bad child does
 * not stop its siblings; copyAssetsFiles throws instead. sizeOf walks a tree the same way and adds
 * up lengths.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import android.os.Build;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import app.util.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * @Description 文件相关操作工具类
 */
public class FileUtils {

    private static final String TAG = "Vita.FileUtils";

    /**
     * Decides file versus directory by the asset listing. A path whose list is null or empty is
     * copied as one file. Otherwise each child is recursed into with compDir extended by the child
     * name, so the tree under assetsFilePath is mirrored under compDir.
     */
    public static void copyAssetsFiles(String assetsFilePath, String compDir) throws Exception {
        String fileNames[] = VitaContext.getApplicationContext().getAssets().list(assetsFilePath);
        if(null != fileNames && fileNames.length > 0) {
            for(String fileName : fileNames) {
                // Builds the child asset path without doubling separators. "web" and "a.js" give
                // "web/a.js", and "web/" gives the same. A null, empty or "/" root gives just
                // "a.js", since asset paths are relative to the asset root.
                String childPath = assetsFilePath != null && !"".equals(assetsFilePath) && !File.separator.equals(assetsFilePath) ? (assetsFilePath.endsWith(File.separator) ? StringHelper.concatTwo(assetsFilePath, fileName) : StringHelper.concatThree(assetsFilePath, File.separator, fileName)) : fileName;
                copyAssetsFiles(childPath, StringHelper.builderFrom(compDir).append(File.separator).append(fileName).toString());
            }
        } else {
            InputStream myInput = null;
            FileOutputStream myOutput = null;
            try {
                File compFile = new File(compDir);
                // Creates missing parent directories, so a nested target such as "out/web/a.js"
                // can be opened even when "out/web" does not exist yet.
                if(null != compFile.getParentFile() && !compFile.getParentFile().exists()) {
                    File parent = compFile.getParentFile();
                    parent.mkdirs();
                }
                myInput = VitaContext.getApplicationContext().getAssets().open(assetsFilePath);
                myOutput = new FileOutputStream(compDir);

                byte[] buffer = new byte[1024];
                // Reads until read returns -1 at end of stream and writes only the length actually
                // read, so a final partial buffer is not padded.
                int length = myInput.read(buffer);
                while(length != -1) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }

                myOutput.flush();
            } finally {
                // Close failures are swallowed so that an exception thrown during the copy is the
                // one that reaches the caller. Each stream is closed in its own try, so one
                // failing close does not skip the other.
                if(null != myInput) {
                    try {
                        myInput.close();
                    } catch (IOException e) {
                    }
                }

                if(null != myOutput) {
                    try {
                        myOutput.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * 复制单个文件
     * @param sourceFile  File 原文件
     * @param targetFile  File 复制后文件
     * @return boolean
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        // A missing path or a directory gives false without touching targetFile. The target's
        // parent is not created here, so it must already exist; otherwise opening the output fails
        // and is logged as false. An existing target is truncated and overwritten.
        if(!sourceFile.isFile()) {
            return false;
        } else {
            FileInputStream input = null;
            FileOutputStream output = null;

            try {
                input = new FileInputStream(sourceFile);
                output = new FileOutputStream(targetFile);
                byte[] buffer = new byte[1024];

                for(int i = input.read(buffer); i != -1; i = input.read(buffer)) {
                    output.write(buffer, 0, i);
                }

                output.flush();
                // True is returned only after all bytes were written and flushed, and the finally
                // block still closes both streams on this path.
                return true;
            } catch (Exception err) {
                Logger.e(TAG, "copy file fail when copy folder", err);
            } finally {
                CommandCommands.closeQuietly(input);
                CommandCommands.closeQuietly(output);
            }
            return false;
        }
    }

    /**
     * 复制整个文件夹内容
     *
     * @param strSrcFileDir  准备复制的文件源
     * @param strDestFileDir 指定复制的目录名
     * @return boolean
     */
    public static boolean copyFolder(String strSrcFileDir, String strDestFileDir) {
        File sourceDir = new File(strSrcFileDir);
        File targetDir = new File(strDestFileDir);
        // If either path is a regular file the copy cannot proceed, so false is returned before
        // anything is created.
        if (!sourceDir.isFile() && !targetDir.isFile()) {
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }

            // list returns null when the source does not exist or cannot be listed as a directory.
            // By then the target directory may already have been created by the step above.
            String[] files = sourceDir.list();
            if (files != null) {
                boolean result = true;
                String[] names = files;
                int count = files.length;
                for(int i = 0; i < count; ++i) {
                    String file = names[i];
                    File sourceFile = new File(strSrcFileDir, file);
                    File targetFile = new File(strDestFileDir, file);
                    // A failed child only clears result, and the loop keeps copying the rest, so
                    // the return is false if any file or subfolder failed. An entry that is
                    // neither a file nor a directory is skipped without affecting result.
                    if (sourceFile.isFile() && !copyFile(sourceFile, targetFile)) {
                        Logger.e(TAG, "copy file fail, file path is %s", file);
                        result = false;
                    }

                    if (sourceFile.isDirectory() && !copyFolder(StringHelper.builderFrom(strSrcFileDir).append(File.separator).append(file).toString(), StringHelper.builderFrom(strDestFileDir).append(File.separator).append(file).toString())) {
                        Logger.e(TAG, "copy folder fail, file is %s", file);
                        result = false;
                    }
                }

                return result;
            } else {
                Logger.e(TAG, "file path list is null when copy folder");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 移动文件
     * @param oldPath String 文件原路径
     * @param compDir String 文件移动的目标路径
     */
    public static boolean moveFolder(String oldPath, String compDir) {

        File oldFile = new File(oldPath);
        File compFile = new File(compDir);
        if (!oldFile.exists()) {
            Logger.i(TAG, "oldFile not exists, oldFile is %s", oldFile.getAbsolutePath());
            return false;
        }
        if (oldFile.isFile()) {
            // A rename is tried first as the cheapest move. It returns false, for example, when
            // source and target lie on different file systems.
            if (oldFile.renameTo(compFile)) {
                return true;
            }
            boolean moveRes;
            // java.nio.file.Files is available only from API 26 (O), so older releases go straight
            // to copyFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // REPLACE_EXISTING lets the move overwrite an existing target file. Success is
                    // judged by the returned path matching the target path.
                    Path path = Files.move(oldFile.toPath(), compFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    moveRes = compFile.toPath().equals(path);
                    Logger.i(TAG, "move files result %s, oldPath is %s, compDir is %s", moveRes, oldPath, compDir);
                } catch (Exception e) {
                    Logger.e(TAG, "Files move error", e);
                    // copyFile leaves oldFile in place, so after this fallback the source still
                    // exists and the result reflects only the copy.
                    moveRes = copyFile(oldFile, compFile);
                    Logger.i(TAG, "file.move fail, try copy file result: %s, oldPath is %s, ", moveRes, oldPath);
                }
            } else {
                moveRes = copyFile(oldFile, compFile);
                Logger.i(TAG, "rename file fail, try copy file result: %s", moveRes);
            }
            Logger.i(TAG, "rename file result: %s, oldPath is %s, compDir is %s", moveRes, oldPath, compDir);
            return moveRes;
        } else if (oldFile.isDirectory()) {
            // A directory whose target does not exist is moved in one rename, and that rename's
            // result is returned with no per-child fallback.
            if (!compFile.exists()) {
                boolean oldFileRename = oldFile.renameTo(compFile);
                Logger.i(TAG, "rename dir result: %s, oldPath is %s, compDir is %s", oldFileRename, oldPath, compDir);
                return oldFileRename;
            }
            // An existing target file blocks merging, so it is deleted and replaced by an empty
            // directory. If either step fails, false is returned before any child is touched.
            if (compFile.isFile()) {
                // compFile 是 文件，删除文件
                boolean fileDeleted = CommandCommands.deleteFile(compFile,"BS");
                Logger.i(TAG, "oldFile is dir but new file is file, delete file: %s", fileDeleted);
                if (!fileDeleted || !compFile.mkdirs()) return false;
            }
            // compFile 是文件夹
            Logger.i(TAG, "compFile exist %s", compFile.getAbsolutePath());
            File[] files = oldFile.listFiles();
            if (files != null && files.length > 0) {
                boolean result = true;
                // Merges child by child: each entry is moved by recursion to the same name under
                // compDir. Files replace or fall back as above, and subdirectories merge again.
                // The oldPath directory itself is not removed here.
                for (File file : files) {
                    String oldFilePath = StringHelper.builderFrom(oldPath).append(File.separator).append(file.getName()).toString();
                    String tarFilePath = StringHelper.joinTwo(compDir, File.separator).append(file.getName()).toString();
                    if (!moveFolder(oldFilePath, tarFilePath)) {
                        Logger.e(TAG, "rename fail, file is %s", file.getAbsolutePath());
                        result = false;
                    }
                }
                return result;
            } else {
                Logger.e(TAG, "files is empty");
                // An empty source directory counts as a failed move.
                return false;
            }
        } else {
            Logger.e(TAG, "oldFile not file or dir, oldFile is %s", oldFile.getName());
            return false;
        }
    }

    /** Returns the size of the specified file or directory. If the provided
     *  {@link File} is a regular file, then the file's length is returned.
     *  If the argument is a directory, then the size of the directory is
     *  calculated recursively. If a directory or subdirectory is security
     *  restricted, its size will not be included.
     *
     * @param file the regular file or directory to return the size
     *        of (must not be {@code null}).
     *
     * @return the length of the file, or recursive size of the directory,
     *         provided (in bytes), or 0 if the file does not exist.
     *
     * @throws NullPointerException if the file is {@code null}
     */
    public static long sizeOf(final File file) {

        // A missing path gives 0 before any directory test.
        if (!file.exists()) {
            return 0;
        } else {
            return file.isDirectory() ? sizeOfDirectory0(file) : file.length();
        }

    }

    private static long sizeOf0(final File file) {
        if (file.isDirectory()) {
            return sizeOfDirectory0(file);
        } else {
            // Existence is not checked here, because length already yields 0 for a missing file.
            return file.length(); // will be 0 if file does not exist
        }
    }

    private static long sizeOfDirectory0(final File directory) {
        final File[] files = directory.listFiles();
        // An unlistable directory contributes 0 instead of failing the whole sum.
        if (files == null) {  // null if security restricted
            return 0;
        }
        long size = 0;

        for (final File file : files) {
            size += sizeOf0(file);
            // Stops adding once the long sum wraps negative on overflow, and returns that negative
            // value as is.
            if (size < 0) {
                break;
            }
        }

        return size;
    }
}
