/*
 * Stand-in for the maker's brotli archive entry (compress.lib.br, neither in the tree nor served):
 * one entry of the tar archive that BrArchiveInputStream reads.
 */
package compress.lib.br;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

public class BrArchiveEntry {
    public final TarArchiveEntry rawEntry;

    public BrArchiveEntry(TarArchiveEntry rawEntry) {
        this.rawEntry = rawEntry;
    }

    public String getName() {
        return rawEntry.getName();
    }
}
