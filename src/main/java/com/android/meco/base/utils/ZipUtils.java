/*
 * Reads single entries out of zip archives as text and extracts whole archives into a directory.
 * readFile(String, String) opens the archive and delegates to readFile(ZipFile, String), turning
 * any IOException into "". Three unZip overloads share one extraction loop shape. The overloads
 * taking a path or an InputStream report failure as false. The ZipInputStream overload throws and
 * leaves closing the stream to its caller.
 */
package com.android.meco.base.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import meco.logger.MLog;

public class ZipUtils {
    private static final String TAG = "Meco.ZipUtils";
    /**
     * 512 KiB copy buffer, used only by the InputStream overload of unZip; the stream-based loop
     * uses 1 KiB.
     */
    private static final int BUFFER_SIZE = 512 * 1024;

    public static String readFile(String zipPath, String name) {
        ZipFile zipFile = null;
        ZipInputStream zis = null;
        try {
            zipFile = new ZipFile(zipPath);

            InputStream is = new BufferedInputStream(new FileInputStream(zipPath));
            zis = new ZipInputStream(is);

            // All reading goes through the ZipFile, and both opened resources are closed in
            // finally on every path.
            return readFile(zipFile, name);
        } catch (IOException ex) {
            return "";
        } finally {
            CloseableUtils.closeQuietly(zis);
            CloseableUtils.closeQuietly(zipFile);
        }
    }

    public static String readFile(ZipFile zipFile, String name) throws IOException {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // 根目录
        if (name.startsWith("/")) {
            name = name.substring(1);
        }

        ZipEntry configEntry = zipFile.getEntry(name);
        // A missing entry or a directory entry yields "", the same as an empty name, so callers
        // cannot tell these cases apart.
        if (configEntry == null || configEntry.isDirectory()) {
            return "";
        }

        // Decodes the entry's bytes with the platform default charset.
        String jsonString = IOUtils.toString(zipFile.getInputStream(configEntry), Charset.defaultCharset());

        return ObjectUtils.toString(jsonString, "");
    }

    /**
     * 解压文件
     * @param zipPath 压缩包路径
     * @param descDir 解压目录
     * @return 解压是否成功
     */
    public static boolean unZip(String zipPath, String descDir) {

        // Stays false if opening or extracting throws; files already written before the failure
        // are left on disk.
        boolean result = false;

        ZipInputStream zipInputStream = null;

        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipPath));
            unZip(zipInputStream, descDir);
            result = true;
        } catch (Exception e) {
           MLog.e(TAG, "unZip error", e);
        } finally {
            CloseableUtils.closeQuietly(zipInputStream);
        }

        return result;
    }

    public static void unZip(ZipInputStream zipInputStream, String descDir) throws Exception {

        // 判断目录是否存在
        File destDir = new File(descDir);
        // mkdirs failures are not checked; a later FileOutputStream on a missing directory then
        // throws.
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        ZipEntry zipEntry;
        File file;
        String name;
        File dir;

        int count;
        byte[] buffer = new byte[1024];

        zipEntry = zipInputStream.getNextEntry();

        while (zipEntry != null) {

            name = zipEntry.getName();
            // Any name containing "../" is skipped whole, for example "a/../../x"; this keeps each
            // output path under descDir.
            if (name.contains("../")) {
                zipEntry = zipInputStream.getNextEntry();
                continue;
            }
            // The output path is plain string concatenation; for example, descDir "/d" and entry
            // "a/b.txt" give "/d/a/b.txt".
            file = new File(descDir + File.separator + name);

            if (zipEntry.isDirectory()) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                zipEntry = zipInputStream.getNextEntry();
                continue;
            }

            // Creates the parent directory from the text up to the last separator, for example
            // "/d/a" for "/d/a/b.txt". Archives need not list directory entries before their
            // files.
            String filePath = file.getAbsolutePath();
            int index = filePath.lastIndexOf(File.separator);
            dir = new File(filePath.substring(0, index));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);

            // read returns -1 at the end of the current entry, which ends the copy for that file.
            while ((count = zipInputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();

            // Closing the entry positions the stream so that getNextEntry can read the following
            // header.
            zipInputStream.closeEntry();

            zipEntry = zipInputStream.getNextEntry();
        }

        zipInputStream.closeEntry();
    }


    /**
     * Closing the ZipInputStream in finally also closes the given inputStream, so the caller must
     * not reuse it. Returns false after logging any exception.
     */
    public static boolean unZip(InputStream inputStream, String descDir) {
        //创建文件
        File desti = new File(descDir);
        if (!desti.exists()) {
            desti.mkdirs();
        }
        ZipInputStream zis = null;
        boolean success = false;
        OutputStream outputStream = null;
        try {
            byte[] bis = new byte[BUFFER_SIZE];
            int length;
            ZipEntry zipEntry;
            File file;
            zis = new ZipInputStream(inputStream);
            zipEntry = zis.getNextEntry();
            while (zipEntry != null) {
                String name = zipEntry.getName();
                if (name.contains("../")) {
                    zipEntry = zis.getNextEntry();
                    continue;
                }
                // Entry paths are built and screened exactly as in the ZipInputStream overload, so
                // both overloads write the same layout.
                file = new File(descDir + File.separator + name);
                if (zipEntry.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    zipEntry = zis.getNextEntry();
                    continue;
                }
                String filePath = file.getAbsolutePath();
                int index = filePath.lastIndexOf(File.separator);
                File dir = new File(filePath.substring(0, index));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                outputStream = new FileOutputStream(file);
                while ((length = zis.read(bis)) > 0) {
                    outputStream.write(bis, 0, length);
                }
                outputStream.close();
                zis.closeEntry();
                zipEntry = zis.getNextEntry();
            }
            // Reached only after getNextEntry returns null, meaning every entry was processed
            // without an exception.
            success = Boolean.TRUE;
        } catch (IOException e) {
            MLog.e(TAG, "unZip: ", e);
            success = Boolean.FALSE;
        } catch (Exception e) {
            MLog.e(TAG, "unZip: ", e);
            success = Boolean.FALSE;
        } finally {
            CloseableUtils.closeQuietly(zis);
            // Covers an exception thrown mid-entry. After a normal run the stream is already
            // closed, and closing it again has no effect.
            CloseableUtils.closeQuietly(outputStream);
        }
        return success;
    }
}
