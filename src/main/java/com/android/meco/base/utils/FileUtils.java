package com.android.meco.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * File and directory helpers for the component store. The force* and copy methods throw
 * IOException on failure; the quiet ones report it as false.
 */
public class FileUtils {

    /**
     * Makes the directory and its parents; succeeds when it already exists as a directory.
     */
    public static void forceMkdir(File directory) throws IOException {
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new IOException("File " + directory + " exists and is not a directory");
            }
        } else if (!directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Unable to create directory " + directory);
        }
    }

    public static void forceMkDirParent(String filePath) throws IOException {
        // A bare file name has no parent, and then nothing is made.
        File parent = new File(filePath).getParentFile();
        if (parent != null) {
            forceMkdir(parent);
        }
    }

    /**
     * Creates an empty file, and its parent directories, unless the file is there already.
     */
    public static void createFileIfNotExist(File file) throws IOException {
        if (file.exists()) {
            return;
        }
        forceMkDirParent(file.getAbsolutePath());
        // createNewFile is false when the file appeared meanwhile; only a file that is still
        // missing is an error.
        if (!file.createNewFile() && !file.exists()) {
            throw new IOException("Unable to create file " + file);
        }
    }

    public static void createFileIfNotExist(String directory, String name) throws IOException {
        createFileIfNotExist(new File(directory, name));
    }

    /**
     * Deletes a file, or a directory with all it holds. A missing file is an error.
     */
    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            // Reached only for non-directories, so a missing path throws here instead of being
            // skipped.
            if (!file.exists()) {
                throw new IOException("File does not exist: " + file);
            }
            if (!file.delete()) {
                throw new IOException("Unable to delete file: " + file);
            }
        }
    }

    /**
     * Deletes the directory and everything under it; nothing happens when it does not exist.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        // listFiles is null when the directory cannot be listed; the delete below then fails if
        // anything is left in it.
        File[] children = directory.listFiles();
        if (children != null) {
            // File.delete removes only empty directories, so the children go first, each throwing
            // on failure.
            for (File child : children) {
                forceDelete(child);
            }
        }
        if (!directory.delete()) {
            throw new IOException("Unable to delete directory " + directory);
        }
    }

    public static void deleteDirectory(String directory) throws IOException {
        deleteDirectory(new File(directory));
    }

    /**
     * Deletes a file or a directory tree; false when it was not there or could not be deleted.
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                // A failure anywhere in the tree is caught below and reported as false.
                deleteDirectory(file);
                return true;
            }
            // False for a missing file, and File.delete does not throw on failure.
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    public static void copyFile(File src, File dest) throws IOException {
        if (!src.isFile()) {
            throw new IOException("Source '" + src + "' is not an existing file");
        }
        // copyInputStreamToFile closes this stream.
        copyInputStreamToFile(new FileInputStream(src), dest);
        // A length mismatch after copying counts as a failed copy; dest is left in place.
        if (src.length() != dest.length()) {
            throw new IOException("Failed to copy full contents from '" + src + "' to '" + dest + "'");
        }
    }

    /**
     * Writes the stream to the file, making its parent directories, and closes the stream.
     */
    public static void copyInputStreamToFile(InputStream source, File dest) throws IOException {
        FileOutputStream out = null;
        try {
            // Inside the try so that the source is closed even when the directory cannot be made.
            forceMkDirParent(dest.getAbsolutePath());
            // An existing dest is truncated and overwritten.
            out = new FileOutputStream(dest);
            IOUtils.copy(source, out);
        } finally {
            CloseableUtils.closeQuietly(out);
            CloseableUtils.closeQuietly(source);
        }
    }

    public static String readFileToString(File file, Charset charset) throws IOException {
        // Opened before the try: if opening throws, there is nothing to close.
        FileInputStream in = new FileInputStream(file);
        try {
            return IOUtils.toString(in, charset);
        } finally {
            CloseableUtils.closeQuietly(in);
        }
    }

    /**
     * Moves src to dest; false when either is null or the file system refuses.
     */
    public static boolean renameTo(String src, String dest) {
        // File.renameTo reports failure as false rather than throwing.
        return src != null && dest != null && new File(src).renameTo(new File(dest));
    }
}
