/*
 * Computes an MD5-based fingerprint from three samples of a file instead of hashing every byte.
 * Each sample is partSize bytes, fed in order into the same MD5 instance: the file's head, a block
 * starting a quarter of the length past the end of the head, and a block read after a further skip
 * of fileLen - partSize. For example, with fileLen 1000 and partSize 100, the second block starts
 * at offset 100 + 250 = 350. The result is whatever MD5.getHashString produces for those bytes.
 */
package com.android.meco.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import meco.logger.MLog;

public class SimpleMd5 {

    private static final String TAG = "Meco.SimpleMd5";

    public static String getHashString(File file, int partSize) throws IOException {
        MD5 md5 = new MD5();
        byte[] part = new byte[partSize];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            // For a freshly opened FileInputStream, available() serves as the file length; the
            // check that follows needs it.
            int fileLen = fis.available();

            // Rejects files shorter than two blocks; for example, partSize 100 requires at least
            // 200 bytes.
            if (fileLen < partSize * 2) {
                throw new IOException(
                        String.format("getHashString: file length %d illegal, file %s, bufferLen %d",
                                fileLen, file.getAbsolutePath(), partSize));
            }

            // Read first `partSize` bytes of the whole file
            fis.read(part);
            md5.update(part);

            int skipLen = fileLen / 2 / 2;
            MLog.d(TAG, "Will skip the next " + skipLen + " bytes.");

            // Skip
            fis.skip(skipLen);

            // Read
            fis.read(part);
            md5.update(part);

            // Skip again
            skipLen = fileLen - partSize;
            MLog.d(TAG, "Will skip the next " + skipLen + " bytes.");

            fis.skip(skipLen);

            // Read
            fis.read(part);
            md5.update(part);

        } finally {
            CloseableUtils.closeQuietly(fis);
        }

        return md5.getHashString();
    }
}
