/*
 * Unpacks a bundled asset into a target folder, with one constant implementation per format that
 * ComponentPatchImpl picks by file suffix. The archive implementations open the asset through the
 * application's AssetManager. They close the stream in a finally block whether extraction succeeds
 * or throws.
 */
package com.valdanor.pinduoduo.arch.vita.patch;

import android.app.PddActivityThread;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.utils.FileUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

import brotli.decoder.util.BrotliDecompressor;

public interface Extractor {
    String TAG = "Vita.Extractor";
    /**
     * Fallback that always throws, so a missing asset shows up as a failure and never as an empty
     * install.
     */
    Extractor EMPTY = new Extractor() {
        @Override
        public void extract(@NonNull String assetPath, @NonNull String unzipDir) throws Exception {
            throw new Exception("empty extractor");
        }
    };

    /**
     * For assets stored as a plain folder: the path goes to FileUtils.copyAssetsFiles and no
     * stream is opened here.
     */
    Extractor flatExtractor = new Extractor() {
        @Override
        public void extract(@NonNull String assetPath, @NonNull String unzipDir) throws Exception {
            FileUtils.copyAssetsFiles(assetPath, unzipDir);
        }
    };

    Extractor sevenZExtractor = new Extractor() {
        @Override
        public void extract(@NonNull String assetPath, @NonNull String unzipDir) throws Exception {
            // noinspection ConstantConditions
            InputStream ins = null;
            try {
                ins = PddActivityThread.currentApplication().getApplicationContext().getAssets().open(assetPath);
                CommandCommands.extractSevenZip(ins, unzipDir);
            } finally {
                VitaUtils.closeQuietly(ins);
            }
        }
    };

    /**
     * The asset stream is wrapped in a java.util.zip ZipInputStream; closing the wrapper also
     * closes the asset stream.
     */
    Extractor zipExtractor = new Extractor() {
        @Override
        public void extract(@NonNull String assetPath, @NonNull String unzipDir) throws Exception {
            // noinspection ConstantConditions
            ZipInputStream inputStream = null;
            try {
                inputStream = new ZipInputStream(PddActivityThread.currentApplication().getApplicationContext().getAssets().open(assetPath));
                VitaUtils.unZip(inputStream, unzipDir);
            } finally {
                VitaUtils.closeQuietly(inputStream);
            }
        }
    };

    Extractor brotliExtractor = new Extractor() {
        @Override
        public void extract(@NonNull String assetPath, @NonNull String unzipDir) throws Exception {
            // noinspection ConstantConditions
            InputStream ins = null;
            try {
                ins = PddActivityThread.currentApplication().getApplicationContext().getAssets().open(assetPath);
                //noinspection ResultOfMethodCallIgnored
                BrotliDecompressor.decompressToDir(ins, unzipDir);
            } finally {
                VitaUtils.closeQuietly(ins);
            }
        }
    };
    /**
     * assetPath is relative to the assets root, e.g. component/foo.zip, and unzipDir is the output
     * folder; failures are thrown to the caller.
     */
    void extract(@NonNull String assetPath, @NonNull String unzipDir) throws Exception;
}
