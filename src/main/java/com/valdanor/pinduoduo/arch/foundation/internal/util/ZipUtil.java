package com.valdanor.pinduoduo.arch.foundation.internal.util;

import android.util.SparseArray;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.Buffer;

/**
 * Reads the APK Signing Block (signature scheme v2) of an installed APK.
 */
public final class ZipUtil {
    /**
     * An end of central directory record with an empty comment is 22 bytes long.
     */
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final long BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private ZipUtil() {
    }

    /**
     * The id-value pairs of the APK's signing block, each value in a buffer of its own; an APK
     * without a signing block gives an empty array.
     */
    public static SparseArray<Buffer> findCustomIdsInSignatureV2(String apkPath) throws IOException {
        SparseArray<Buffer> ids = new SparseArray<>();
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long centralDirOffset = findCentralDirOffset(apk);
            // The signing block needs its leading size (8), trailing size (8) and magic (16), so
            // 32 bytes must come before the central directory.
            if (centralDirOffset < 32) {
                return ids;
            }
            ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
            // The size leaves out the leading size field. Example: size 4096 with the central
            // directory at 100000 puts the pairs at 95904, 4072 bytes long.
            long blockSize = footer.getLong(0);
            // The size must cover the 24-byte footer and leave room for the 8-byte leading size
            // before the central directory.
            if (footer.getLong(8) != BLOCK_MAGIC_LO || footer.getLong(16) != BLOCK_MAGIC_HI
                    || blockSize < 24 || blockSize > centralDirOffset - 8) {
                return ids;
            }
            // The pairs sit between the leading size field and the footer (size + magic).
            ByteBuffer pairs = read(apk, centralDirOffset - blockSize, (int) (blockSize - 24));
            // Each pair needs at least an 8-byte length and a 4-byte id.
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                // A length below the id size or past the data ends the scan; the pairs read so far
                // are kept.
                if (pairLength < 4 || pairLength > pairs.remaining()) {
                    break;
                }
                int id = pairs.getInt();
                // The cast stays in range, since pairLength is at most remaining().
                byte[] value = new byte[(int) pairLength - 4];
                pairs.get(value);
                // A repeated id replaces the earlier value.
                ids.put(id, new Buffer().write(value));
            }
        }
        return ids;
    }

    private static long findCentralDirOffset(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        if (length < EOCD_MIN_SIZE) {
            return -1;
        }
        // A comment of up to 65535 bytes may follow the record, so the record can start that far
        // from the end.
        int maxCommentLength = (int) Math.min(length - EOCD_MIN_SIZE, 0xffff);
        ByteBuffer tail = read(apk, length - EOCD_MIN_SIZE - maxCommentLength, EOCD_MIN_SIZE + maxCommentLength);
        // Scanning back from the end, the last match is taken.
        for (int pos = tail.capacity() - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (tail.getInt(pos) == EOCD_SIGNATURE) {
                // Offset 16 of the record holds the central directory's start as an unsigned
                // 32-bit number.
                return tail.getInt(pos + 16) & 0xffffffffL;
            }
        }
        // -1 is below 32, so the caller returns no pairs.
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        // The ZIP format and the signing block store numbers little-endian.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
