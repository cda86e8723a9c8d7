/*
 * Stand-in for the maker's 7z entry header (compress.lib.sevenz, neither in the tree nor served):
 * an entry's name and whether it is a directory.
 */
package compress.lib.sevenz.model.header;

public class SevenZEntryHeader {
    public final String name;
    private final boolean directory;

    public SevenZEntryHeader(String name, boolean directory) {
        this.name = name;
        this.directory = directory;
    }

    public boolean isDirectory() {
        return directory;
    }
}
