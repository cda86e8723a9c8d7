/*
 * Stand-in for the maker's streaming 7z reader (compress.lib.sevenz, neither in the tree nor
 * served): the archive is read into memory and its entries are read in order through
 * commons-compress (LZMA through xz). Reading the stream reads the current entry.
 */
package compress.lib.sevenz;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.IOException;
import java.io.InputStream;

import compress.lib.sevenz.model.header.SevenZEntryHeader;

public class SevenZArchiveInputStream extends InputStream {
    private final SevenZFile file;

    public SevenZArchiveInputStream(InputStream in) throws IOException {
        file = new SevenZFile(new SeekableInMemoryByteChannel(IOUtils.toByteArray(in)));
    }

    /** The next entry, or null at the end of the archive. */
    public compress.lib.sevenz.SevenZArchiveEntry getNextEntry() throws IOException {
        SevenZArchiveEntry entry = file.getNextEntry();
        return entry == null ? null : new compress.lib.sevenz.SevenZArchiveEntry(
            new SevenZEntryHeader(entry.getName(), entry.isDirectory()));
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
