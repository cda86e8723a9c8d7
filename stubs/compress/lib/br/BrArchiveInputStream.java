/*
 * Stand-in for the maker's brotli archive reader (compress.lib.br, neither in the tree nor served):
 * a tar archive compressed with brotli, read entry by entry through commons-compress's tar reader
 * and Google's brotli decoder. Reading the stream reads the current entry.
 */
package compress.lib.br;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.brotli.dec.BrotliInputStream;

import java.io.IOException;
import java.io.InputStream;

public class BrArchiveInputStream extends InputStream {
    private final TarArchiveInputStream tar;

    public BrArchiveInputStream(InputStream in) throws IOException {
        tar = new TarArchiveInputStream(new BrotliInputStream(in));
    }

    /** The next entry, or null at the end of the archive. */
    public BrArchiveEntry getNextEntry() throws IOException {
        TarArchiveEntry entry = tar.getNextTarEntry();
        return entry == null ? null : new BrArchiveEntry(entry);
    }

    @Override
    public int read() throws IOException {
        return tar.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return tar.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        tar.close();
    }
}
