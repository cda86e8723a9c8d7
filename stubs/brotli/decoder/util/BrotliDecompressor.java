/*
 * Stand-in for the maker's brotli helper (brotli.decoder.util, neither in the tree nor served):
 * unpacks a brotli archive (see compress.lib.br.BrArchiveInputStream) into a folder.
 */
package brotli.decoder.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import compress.lib.br.BrArchiveEntry;
import compress.lib.br.BrArchiveInputStream;

public final class BrotliDecompressor {
    private BrotliDecompressor() {
    }

    /** Writes every entry of the archive under {@code dir}; names with "../" are skipped. */
    public static boolean decompressToDir(InputStream in, String dir) throws IOException {
        BrArchiveInputStream archive = new BrArchiveInputStream(in);
        byte[] buffer = new byte[8192];
        BrArchiveEntry entry;
        while ((entry = archive.getNextEntry()) != null) {
            if (entry.getName().contains("../")) {
                continue;
            }
            File target = new File(dir, entry.getName());
            if (entry.rawEntry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                int n;
                while ((n = archive.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return true;
    }
}
