/*
 * Works out a MIME type for an upload in two ways: from the first bytes of the content, where
 * JPEG, BMP, PNG and GIF headers are recognised, or from the extension of a file path through a
 * fixed lookup table. The byte check returns null when nothing matches, while the name lookup
 * falls back to image/jpeg, so a caller always gets some type from a name.
 */
package com.valdanor.pinduoduo.galerie.upload;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class MediaTypeHelper {

    private static final String TAG = "Galerie.Upload.MediaTypeHelper";

    /**
     * Used only by getMimeTypeFromName; keys are matched case-sensitively, so "IVF" is found but
     * "ivf", "JPG" or "Mp4" are not.
     */
    public static final Map<String, String> mimeTypes = new HashMap<>();

    static {
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("bmp", "image/bmp");
        mimeTypes.put("txt", "text/plain");
        mimeTypes.put("aac", "audio/aac");
        mimeTypes.put("amr", "audio/amr");
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("json", "application/json");
        mimeTypes.put("pdf", "application/pdf");
        mimeTypes.put("zip", "application/zip");
        mimeTypes.put("rar", "application/x-rar");
        mimeTypes.put("7z", "application/x-7z-compressed");
        mimeTypes.put("mp3", "audio/mp3");

        mimeTypes.put("asf", "video/x-ms-asf");
        mimeTypes.put("asx", "video/x-ms-asf");
        mimeTypes.put("avi", "video/avi");
        mimeTypes.put("IVF", "video/x-ivf");
        mimeTypes.put("m1v", "video/x-mpeg");
        mimeTypes.put("m2v", "video/x-mpeg");
        mimeTypes.put("m4e", "video/mpeg4");
        mimeTypes.put("movie", "video/x-sgi-movie");
        mimeTypes.put("mp2v", "video/mpeg");
        mimeTypes.put("mpa", "video/x-mpg");
        mimeTypes.put("mpe", "video/x-mpeg");
        mimeTypes.put("mpeg", "video/mpg");
        mimeTypes.put("mpg", "video/mpg");
        mimeTypes.put("mps", "video/x-mpeg");
        mimeTypes.put("mpv", "video/mpg");
        mimeTypes.put("mpv2", "video/mpeg");
        mimeTypes.put("rv", "video/vnd.rn-realvideo");
        mimeTypes.put("wm", "video/x-ms-wm");
        mimeTypes.put("wmv", "video/x-ms-wmv");
        mimeTypes.put("wmx", "video/x-ms-wmx");
        mimeTypes.put("wvx", "video/x-ms-wvx");
        mimeTypes.put("qt", "video/quicktime");
        mimeTypes.put("mov", "video/quicktime");
        mimeTypes.put("flv", "video/x-flv");
    }

    /**
     * Reads the header bytes into one int, growing it two bytes at a time and comparing it with
     * the known headers after each step; the GIF check also needs bytes 4 and 5. An array of one
     * byte matches nothing and returns null.
     */
    @Nullable
    public static String getMimeTypeFromBytes(@NonNull final byte[] inputStream) {
        if (inputStream.length > 0) {
            try {
                int currentCheckNum = 0;
                int mediaTypeBaseLength = 2;
                if (inputStream.length >= mediaTypeBaseLength) {
                    // Each byte is masked with 0xFF so a negative Java byte adds just 8 bits
                    // instead of a sign-extended int. Example: bytes FF D8 give (0xFF << 8) | 0xD8
                    // = 0xFFD8, which returns image/jpeg.
                    currentCheckNum <<= 8;
                    currentCheckNum |= (inputStream[0] & 0xFF);
                    currentCheckNum <<= 8;
                    currentCheckNum |= (inputStream[1] & 0xFF);
                    Logger.d(TAG, "currentCheckNum:" + currentCheckNum);

                    if (currentCheckNum == 0xFFD8) {
                        return "image/jpeg";
                    } else if (currentCheckNum == 0x424D) {
                        // BMP 文件头为 “BM” -->> BM - Windows 3.1x, 95, NT, .. etc
                        return "image/bmp";
                    }
                }

                // The limit grows to 4, so this block needs bytes 0 to 3; shifting the two-byte
                // value left by 8 twice leaves all four bytes in currentCheckNum, byte 0 in the
                // top bits.
                mediaTypeBaseLength += 2;
                if (inputStream.length >= mediaTypeBaseLength) {
                    currentCheckNum = currentCheckNum << 8 | (inputStream[2] & 0xFF);
                    currentCheckNum = currentCheckNum << 8 | (inputStream[3] & 0xFF);
                    Logger.d(TAG, "currentCheckNum:" + currentCheckNum);

                    // The literal is a negative int, and so is currentCheckNum whenever byte 0 has
                    // its top bit set, so the two bit patterns compare equal as ints.
                    if (currentCheckNum == 0x89504E47) {
                        // PNG 0x89504E47 文件头(前4个字节)
                        // 0x89 0x50 0x4E 0x47 0x0D 0x0A 0x1A 0x0A
                        return "image/png";
                    }
                }

                mediaTypeBaseLength += 2;
                // With 4 or 5 bytes this block is skipped; with 2 or 3 bytes currentCheckNum still
                // holds only two bytes, so it cannot equal the four-byte GIF value either.
                if (inputStream.length >= mediaTypeBaseLength && currentCheckNum == 0x47494638) {
                    // Packs bytes 4 and 5 into a 16-bit value; the leading (0 << 8) adds nothing.
                    int checkNumTemp = ((0 << 8) | (inputStream[4] & 0xFF) << 8 | (inputStream[5] & 0xFF));
                    Logger.i(TAG, "checkNumTemp:" + checkNumTemp);
                    // 文件头为 “GIF” -->> GIF89a -------- "39 61;GIF87a ---- 37 61"
                    if (checkNumTemp == 0x3961 || checkNumTemp == 0x3761) {
                        return "image/gif";
                    }
                }

                Logger.i(TAG, "cannot find mediaType, currentCheckNum:" + currentCheckNum);
            } catch (Exception e) {
                Logger.e(TAG, "inputStream error:" + e);
                return null;
            }

        } else {
            Logger.i(TAG, "image bytes illegal");
        }
        // Null here means the array was empty or no known header matched.
        return null;
    }

    /**
     * A null or empty path, no dot, a dot as the last character or an extension missing from the
     * table all give image/jpeg. Example: "a/b.mov" yields "mov" and video/quicktime, while
     * "dir.x/file" yields "x/file", which is not in the table, so image/jpeg.
     */
    public static String getMimeTypeFromName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "image/jpeg";
        }
        int lastIndex = path.lastIndexOf(".");
        if (lastIndex != -1 && lastIndex < path.length() - 1) {
            String fileExtension = path.substring(lastIndex + 1);
            if (mimeTypes.containsKey(fileExtension)) {
                String mediaTypeHelper = mimeTypes.get(fileExtension);
                Logger.i(TAG, "mediaTypeHelper:" + mediaTypeHelper);
                return mediaTypeHelper;
            }
        }
        return "image/jpeg";
    }

}
