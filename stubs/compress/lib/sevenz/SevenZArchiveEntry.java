/*
 * Stand-in for the maker's 7z archive entry (compress.lib.sevenz, neither in the tree nor served):
 * the header of one entry that SevenZArchiveInputStream reads.
 */
package compress.lib.sevenz;

import compress.lib.sevenz.model.header.SevenZEntryHeader;

public class SevenZArchiveEntry {
    public final SevenZEntryHeader header;

    public SevenZArchiveEntry(SevenZEntryHeader header) {
        this.header = header;
    }
}
