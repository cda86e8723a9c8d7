/*
 * Applies a patch archive in br, 7z or zip form to a directory of old files and writes the results
 * into a new directory. Each apply method opens the patch file three times through buildInput,
 * which adds AES decryption when asked, and moves the three readers through the entries in
 * lockstep. It hands every non-directory entry without "../" in its name to patchEntry, which
 * either runs a diff against the matching old file or copies the entry out, and then passes the
 * result to registerMd5Pack. The fields currentEntryName and oldFileSize are updated during
 * patching and attached to thrown errors. An md5Checker read from a ".md5checker" entry only
 * affects entries processed after it, so entry order in the archive matters.
 */
package com.valdanor.pinduoduo.vita.patch.apply;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.patch.callback.ProcessCallback;
import com.valdanor.pinduoduo.vita.patch.exception.IllegalZipFormatException;
import com.valdanor.pinduoduo.vita.patch.exception.VitaPatchIOException;
import com.valdanor.pinduoduo.vita.patch.exception.VitaPatchSecureException;
import com.valdanor.pinduoduo.vita.patch.exception.ZipPatchException;
import com.valdanor.pinduoduo.vita.patch.inner.Md5Checker;
import com.valdanor.pinduoduo.vita.patch.inner.VitaCipher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.StringHelper;
import compress.lib.br.BrArchiveEntry;
import compress.lib.br.BrArchiveInputStream;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;
import compress.lib.sevenz.SevenZArchiveEntry;
import compress.lib.sevenz.SevenZArchiveInputStream;
import compress.lib.sevenz.model.header.SevenZEntryHeader;

import org.tukaani.xz.CorruptedInputException;

/**
 * Apply a zip or lzma patch
 */
public class PatchApplier {

    private static final String TAG = "Vita.Patcher";

    /**
     * Name of the entry most recently handed to patchEntry; set before patching so a thrown
     * exception reports the entry that failed.
     */
    public String currentEntryName;

    /**
     * Optional receiver of timings: decrypt setup from buildInput and the whole entry loop from
     * each apply method; null means no timings are reported.
     */
    public ProcessCallback timeCallback;

    /**
     * Starts at -1 and only changes for diff entries: 0 when the old file is missing, otherwise
     * the old file's length; it is reported with errors and is not reset between calls.
     */
    public long oldFileSize = -1;
    /**
     * Stays null until a ".md5checker" entry parses; patchEntry then uses it to skip diff targets
     * that already match, and it persists across apply calls on this instance.
     */
    public Md5Checker md5Checker = null;

    // save the md5pack of a file, file could be diff and old file(the old file md5 information is generated when patching diff), existed or not existed
    public final Map<String, Md5Checker.Md5Pack> md5PackByPath = new HashMap<>();

    /**
     * Turns the caller's key string into key bytes in buildInput; it is only used when encryptFlag
     * is 1.
     */
    public final VitaCipher cipher;

    public PatchApplier(VitaCipher cipher) {
        this.cipher = cipher;
    }

    /**
     * Checks the patch file before the paths, so a missing or empty file raises
     * FileNotFoundException even when a path is null.
     */
    public void applyBrPatch(String oldPath, String brPatchPath, String newPath, int encryptFlag, String normalSecureKey)
        throws VitaPatchIOException, FileNotFoundException, IllegalZipFormatException, VitaPatchSecureException, ZipPatchException {
        File patchFile = new File(brPatchPath);
        if (!patchFile.exists() || patchFile.length() <= 0) {
            throw new FileNotFoundException("br diff not found");
        }

        if (null == oldPath || null == newPath) {
            throw new IllegalArgumentException("oldPath or newPath can not be null");
        }

        // Three independent readers over the same patch file; all three go to patchEntry, which
        // forwards them to CommandCommands.applyPatch for diff entries and copies plain entries
        // from the first one only.
        BrArchiveInputStream inBr = null, inSeven = null, inCompress = null;

        ProcessCallback timeCallback;
        try {
            inBr = new BrArchiveInputStream(buildInput(patchFile, encryptFlag, normalSecureKey));
            inSeven = new BrArchiveInputStream(buildInput(patchFile, encryptFlag, normalSecureKey));
            inCompress = new BrArchiveInputStream(buildInput(patchFile, encryptFlag, normalSecureKey));

            // Times only the entry loop; decryption setup was already reported by buildInput while
            // the streams were built.
            long ts = System.currentTimeMillis();
            BrArchiveEntry entry;
            while ((entry = inBr.getNextEntry()) != null) {
                String entryName = entry.getName();
                // the other two streams follow every entry, directories included
                inSeven.getNextEntry();
                inCompress.getNextEntry();
                if (entry.rawEntry.isDirectory()) {
                    continue;
                }
                // Entries whose names contain "../" are skipped silently; patchEntry also checks
                // each resolved path with ensureInsideDir.
                if (entryName.contains("../")) {
                    continue;
                }

                currentEntryName = entryName;
                // A null result means patchEntry found an existing matching file and skipped it;
                // registerMd5Pack returns at once for null.
                File newFile = patchEntry(inBr, inSeven, inCompress, entryName, oldPath, newPath);
                //EntryName 需要保存起来，在校验异常的时候会使用到
                registerMd5Pack(newFile, entryName);
            }
            timeCallback = this.timeCallback;

            if (null != timeCallback) {
                timeCallback.onDecompress(System.currentTimeMillis() - ts);
            }
        } catch (CorruptedInputException e) {
            Logger.e(TAG, String.format("applyBrPatchMemOpt failed, CorruptedInputException %s", e.getMessage()), e);
            throw new IllegalZipFormatException();
        } catch (ZipPatchException e) {
            Logger.e(TAG, String.format("applyBrPatchMemOpt failed, ZipPatchException %s", e.getMessage()), e);
            // Adds the failing entry's name and the last old file size to the exception before
            // rethrowing it.
            e.setFileInfo(currentEntryName, oldFileSize);
            throw e;
        } catch (IOException e) {
            Logger.e(TAG, String.format("applyBrPatchMemOpt failed, IOException %s", e.getMessage()), e);
            // Other I/O failures, including a missing old file, are wrapped along with the entry
            // name, old size and encryption parameters.
            throw new VitaPatchIOException(e, currentEntryName, oldFileSize, encryptFlag, normalSecureKey);
        } finally {
            // All three readers are closed on every exit, whether normal or through an exception.
            CommandCommands.closeQuietly(inBr);
            CommandCommands.closeQuietly(inSeven);
            CommandCommands.closeQuietly(inCompress);
        }

    }

    /**
     * Same flow as applyBrPatch, using 7z readers; the entry name and directory flag come from the
     * entry header.
     */
    public void applySevenZipPatch(String oldPath, String sevenZipPatchPath, String newPath, int encryptFlag, String normalSecureKey)
        throws VitaPatchIOException, FileNotFoundException, IllegalZipFormatException, VitaPatchSecureException, ZipPatchException {
        File patchFile = new File(sevenZipPatchPath);
        if (!patchFile.exists() || patchFile.length() <= 0) {
            throw new FileNotFoundException("7z diff not found");
        }

        if (null == oldPath || null == newPath) {
            throw new IllegalArgumentException("oldPath or newPath can not be null");
        }

        SevenZArchiveInputStream inSeven = null, inZip = null, inCompress = null;

        ProcessCallback timeCallback;
        try {
            inSeven = new SevenZArchiveInputStream(buildInput(patchFile, encryptFlag, normalSecureKey));
            inZip = new SevenZArchiveInputStream(buildInput(patchFile, encryptFlag, normalSecureKey));
            inCompress = new SevenZArchiveInputStream(buildInput(patchFile, encryptFlag, normalSecureKey));

            long ts = System.currentTimeMillis();
            SevenZArchiveEntry entry;
            while ((entry = inSeven.getNextEntry()) != null) {
                SevenZEntryHeader header = entry.header;
                final String entryName = header.name;
                // the other two streams follow every entry, directories included
                inZip.getNextEntry();
                inCompress.getNextEntry();

                if (header.isDirectory()) {
                    continue;
                }
                if (entryName.contains("../")) {
                    continue;
                }

                this.currentEntryName = entryName;
                File newFile = patchEntry(inSeven, inZip, inCompress, entryName, oldPath, newPath);
                //EntryName 需要保存起来，在校验异常的时候会使用到
                registerMd5Pack(newFile, entryName);
            }

            timeCallback = this.timeCallback;

            if (null != timeCallback) {
                timeCallback.onDecompress(System.currentTimeMillis() - ts);
            }
        } catch (CorruptedInputException e) {
            Logger.e(TAG, String.format("applyZipPatch failed, CorruptedInputException %s", e.getMessage()), e);
            throw new IllegalZipFormatException();
        } catch (ZipPatchException e) {
            Logger.e(TAG, String.format("applyZipPatch failed, ZipPatchException %s", e.getMessage()), e);
            e.setFileInfo(currentEntryName, oldFileSize);
            throw e;
        } catch (IOException e) {
            Logger.e(TAG, String.format("applyZipPatch failed, IOException %s", e.getMessage()), e);
            throw new VitaPatchIOException(e, currentEntryName, oldFileSize, encryptFlag, normalSecureKey);
        } finally {
            CommandCommands.closeQuietly(inSeven);
            CommandCommands.closeQuietly(inZip);
            CommandCommands.closeQuietly(inCompress);
        }

    }

    /**
     * Differs from the other two: there is no null check on oldPath or newPath, and there is no
     * CorruptedInputException handler.
     */
    public void applyZipPatchMemOpt(String oldPath, String zipPatchPath, String newPath, int encryptFlag, String normalSecureKey)
        throws VitaPatchIOException, FileNotFoundException, VitaPatchSecureException, ZipPatchException {
        File patchFile = new File(zipPatchPath);
        if (!patchFile.exists() || patchFile.length() <= 0) {
            throw new FileNotFoundException("zip diff not found");
        }
        // The clock starts before the streams are built, so the reported decompress time here
        // includes the decryption setup.
        long ts = System.currentTimeMillis();

        ZipInputStream inZip = null, inCompress = null, inDiff = null;

        try {
            inZip = new ZipInputStream(buildInput(patchFile, encryptFlag, normalSecureKey));
            inDiff = new ZipInputStream(buildInput(patchFile, encryptFlag, normalSecureKey));
            inCompress = new ZipInputStream(buildInput(patchFile, encryptFlag, normalSecureKey));

            ZipEntry entry;
            // ZipInputStream.getNextEntry closes the current entry before positioning on the next,
            // so the two follower streams stay aligned even when patchEntry did not read them.
            while ((entry = inZip.getNextEntry()) != null) {
                String entryName = entry.getName();
                // the other two streams follow every entry, directories included
                inDiff.getNextEntry();
                inCompress.getNextEntry();
                if (entry.isDirectory()) {
                    continue;
                }
                if (entryName.contains("../")) {
                    continue;
                }

                currentEntryName = entryName;
                File newFile = patchEntry(inZip, inDiff, inCompress, entryName, oldPath, newPath);
                registerMd5Pack(newFile, entryName);
            }

            ProcessCallback timeCallback = this.timeCallback;

            if (null != timeCallback) {
                timeCallback.onDecompress(System.currentTimeMillis() - ts);
            }
        } catch (ZipPatchException e) {
            Logger.e(TAG, String.format("applyZipPatchMemOpt failed, ZipPatchException %s", e.getMessage()), e);
            e.setFileInfo(currentEntryName, oldFileSize);
            throw e;
        } catch (IOException e) {
            Logger.e(TAG, String.format("applyZipPatchMemOpt failed, ZipPatchException %s", e.getMessage()), e);
            throw new VitaPatchIOException(e, currentEntryName, oldFileSize, encryptFlag, normalSecureKey);
        } finally {
            CommandCommands.closeQuietly(inZip);
            CommandCommands.closeQuietly(inDiff);
            CommandCommands.closeQuietly(inCompress);
        }

    }

    /**
     * Returns a buffered stream over the file, wrapped for decryption only when encryptFlag is 1;
     * any other flag value reads the file as is.
     */
    public final InputStream buildInput(File file, int encryptFlag, String secureKey)
        throws FileNotFoundException, VitaPatchSecureException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        if (encryptFlag == 1) {
            Logger.i(TAG, "handle encrypted component.");
            try {
                long ts = System.currentTimeMillis();
                // AES in CBC mode with PKCS5 padding; the key is the first 16 bytes from
                // cipher.getRealSecureKey, which makes it AES-128.
                Cipher normalCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                byte[] normalSecretKey = this.cipher.getRealSecureKey(secureKey);
                if (normalSecretKey == null || normalSecretKey.length <= 0) {
                    throw new VitaPatchSecureException("Empty normalSecureKey");
                }
                // A new 16-byte array, so every stream starts from the same IV.
                byte[] iv = new byte[16];
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                normalCipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(Arrays.copyOfRange(normalSecretKey, 0, 16), "AES"),
                    ivSpec);

                // CipherInputStream decrypts lazily as data is read, so onDecrypt measures only
                // key and cipher setup, not the decryption of the content.
                CipherInputStream cipherInputStream =  new CipherInputStream(in, normalCipher);
                ProcessCallback timeCallback = this.timeCallback;
                if (null != timeCallback) {
                    timeCallback.onDecrypt(System.currentTimeMillis() - ts);
                }
                return cipherInputStream;

            } catch (Exception e) {
                Logger.e(TAG, String.format("buildInput failed, IOException %s", e.getMessage()), e);
                throw new VitaPatchSecureException(e.getMessage());
            }
        }

        return in;
    }

    /**
     * Called after each patched entry; a null file, such as a skipped match from patchEntry, adds
     * nothing.
     */
    public final void registerMd5Pack(File outFile, String entryName) throws IOException {
        if (null == outFile) {
            return;
        }

        // A ".md5checker" output is parsed as JSON into Md5Checker; malformed JSON or a null
        // result keeps the previous md5Checker.
        if (outFile.getName().endsWith(".md5checker")) {
            String md5checkerInfo = CommandCommands.readFileAsString(outFile);
            Gson gson = new Gson();
            Md5Checker realObject = null;
            try {
                realObject = gson.fromJson(md5checkerInfo, Md5Checker.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            if (null != realObject) {
                md5Checker = realObject;
            }
        }

        // Diff names carry two file names in one: the stem without ".diff" is split at its
        // midpoint. For example, "lib/a.so-a.so.diff" gives the stem "a.so-a.so" of length 9, so
        // newFileName is "a.so" and oldFileName is substring(5), also "a.so".
        if (entryName.endsWith(".diff")) {
            String newFileName = null, oldFileName = null, newFilePath = null;
            if (!CommandCommands.isEmpty(entryName) && entryName.endsWith(".diff")) {
                String filePath = File.separator;
                String fileName = entryName.substring(entryName.lastIndexOf(filePath) + 1);
                newFilePath = entryName.lastIndexOf(filePath) >= 0 ? entryName.substring(0, entryName.lastIndexOf(filePath)) : "";

                fileName = fileName.substring(0, fileName.lastIndexOf("."));

                newFileName = fileName.substring(0, fileName.length() / 2);
                oldFileName = fileName.substring(fileName.length() / 2 + 1);
            }

            // A pack is recorded only when both halves are equal. For example, "ab.diff" gives "a"
            // and "" and records nothing. The key is the relative path, such as "lib/a.so", and
            // the value is null when md5Checker or its map lacks that key.
            if (CommandCommands.textEquals(newFileName, oldFileName)) {
                boolean isNewPathNullOrEmpty = newFilePath == null || newFilePath.length() == 0;

                String filePassword = isNewPathNullOrEmpty ? oldFileName : StringHelper.appendTwoStrings(StringHelper.builderFrom(newFilePath), File.separator, oldFileName);
                md5PackByPath.put(filePassword, null != md5Checker && null != md5Checker.md5PackMap ? md5Checker.md5PackMap.get(filePassword) : null);
            }
        }

    }

    /**
     * 读取一份Entry并填充坑位
     *
     * @param in   存放着新内容的原始Diff Zip
     * @param out  存放着每次需要填充新内容的位置的Zip
     * @param old  存放着旧内容的suddenly安装包（此处是unzip出来的冷临时安装包，Zip）
     * @param name 属于Diff Zip当中，真实文件的名字
     */
    public final File patchEntry(InputStream in, InputStream out, InputStream old, String name, String oldPath, String newPath)
        throws IOException, ZipPatchException {
        // Diff entries are applied to an old file and written to a target named after the stem's
        // second half; any other entry is copied out verbatim from in.
        File newFile = null;
        if (name.endsWith(".diff")) {  // 是个补丁文件
            String newFileName = null, oldFileName = null, newFilePath = null;
            if (!CommandCommands.isEmpty(name) && name.endsWith(".diff")) {
                String filePath = File.separator;
                String fileName = name.substring(name.lastIndexOf(filePath) + 1);
                newFilePath = name.lastIndexOf(filePath) >= 0 ? name.substring(0, name.lastIndexOf(filePath)) : "";

                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                newFileName = fileName.substring(0, fileName.length() / 2);
                oldFileName = fileName.substring(fileName.length() / 2 + 1);
            }

            // Builds the target path as newPath/dir/oldFileName, or newPath/oldFileName when the
            // entry sits at the archive root.
            String newFilePassword = "".equals(newFilePath)
                ? StringHelper.appendTwoStrings(StringHelper.builderFrom(newPath), File.separator, oldFileName)
                : StringHelper.appendFourStrings(StringHelper.builderFrom(newPath), File.separator, newFilePath, File.separator, oldFileName);

            newFile = new File(newFilePassword);
            ensureInsideDir(newPath, newFile);

            // 校验当前已存在的新文件是否和xxx.diff匹配
            if (null != md5Checker && newFile.exists()) {
                try {
                    String filePassword = newFilePassword;
                    // For targets ending in ".new" the lookup key is rebuilt as a relative path;
                    // otherwise the full target path is used as the key.
                    if (newFilePassword.endsWith(".new")) {
                        filePassword = !"".equals(newFilePath) ? newFilePath + File.separator + oldFileName : oldFileName;
                    }
                    Md5Checker.Md5Pack md5Pack = null != md5Checker.md5PackMap ? md5Checker.md5PackMap.get(filePassword) : null;

                    if (null != md5Pack && md5Pack.length == newFile.length()) {
                        String md5 = CommandCommands.getFileMd5(newFile);
                        if (CommandCommands.textEquals(md5Pack.md5, md5)) {
                            if (AbTest.instance().isFlowControl("ab_vita_patch_skip_old_file_5890", true)) {
                                return newFile;
                            }
                            return null;
                        }
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // The old file is found under oldPath by the stem's first half, keeping the same
            // subdirectory.
            String oldFilePath = StringHelper.appendFourStrings(StringHelper.builderFrom(oldPath), File.separator, newFilePath, File.separator, newFileName);

            File oldFile = new File(oldFilePath);
            ensureInsideDir(oldPath, oldFile);
            // Setting oldFileSize to 0 marks a missing old file in the error;
            // FileNotFoundException is an IOException, so the caller wraps it in
            // VitaPatchIOException.
            if (!oldFile.exists()) {
                oldFileSize = 0;
                throw new FileNotFoundException();
            }

            FileOutputStream newFileOs = null;
            FileInputStream oldFileIs = null;
            // Recorded before patching so a failure during applyPatch reports the old file's
            // length.
            oldFileSize = oldFile.length();
            try {

                if (!newFile.exists()) {
                    CommandCommands.createFile(newFile);
                }

                // Opening the stream truncates any existing target, so the output replaces stale
                // content.
                newFileOs = new FileOutputStream(newFile);
                oldFileIs = new FileInputStream(oldFile);
                CommandCommands.applyPatch(oldFileIs, in, out, old, newFileOs, oldFile);

                return newFile;
            } finally {
                CommandCommands.closeQuietly(newFileOs);
                CommandCommands.closeQuietly(oldFileIs);
            }

        } else { // 新安装包包含的新文件
            newFile = new File(StringHelper.appendTwoStrings(StringHelper.builderFrom(newPath), File.separator, name));
            ensureInsideDir(newPath, newFile);

            // Only the first stream is read in this branch; out and old have already been advanced
            // by the caller.
            if (in == null) {
                throw new IOException("in or newFile is null");
            }

            // Content is written to "<target>.temp" first, so the target is only replaced after a
            // full copy; a leftover temp that cannot be deleted causes an early return without
            // writing.
            String path = newFile.getPath() + ".temp";
            File temp = new File(path);
            if (temp.exists() && !SensitiveApi.deleteFile(temp)) {
                return newFile;
            }
            FileOutputStream tempOs = null;
            try {
                temp = new File(path);
                if (!temp.exists()) {
                    CommandCommands.createFile(temp);
                }
                tempOs = new FileOutputStream(temp);

                // Reads in 1024-byte chunks until read returns -1 at the end of the current entry.
                byte[] b = new byte[1024];
                int idx;
                while ((idx = in.read(b)) != -1) {
                    tempOs.write(b, 0, idx);
                }
                tempOs.flush();
            } finally {
                CommandCommands.closeSilently(tempOs);
            }

            if (!temp.exists()) {
                throw new IOException("Fail to write patched temp file");
            }

            // A non-empty existing target is deleted before the rename; if deletion fails, the old
            // target stays and the temp file remains. The return value of renameTo is not checked.
            if (newFile.exists() && newFile.length() > 0) {
                if (SensitiveApi.deleteFile(newFile)) {
                    temp.renameTo(newFile);
                }
            } else {
                temp.renameTo(newFile);
            }

            return newFile;
        }
    }

    /**
     * Throws IOException unless the canonical path of file, with symlinks and ".." resolved, lies
     * under dirPath.
     */
    private static void ensureInsideDir(String dirPath, File file) throws IOException {
        String dir = new File(StringHelper.appendTwoStrings(StringHelper.builderFrom(dirPath), File.separator, "")).getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/newer/x" from passing as inside
        // "/data/new".
        String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Entry resolves outside of target dir: " + file.getPath());
        }
    }
}
