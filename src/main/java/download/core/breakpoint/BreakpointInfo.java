package download.core.breakpoint;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * How far a download has come, block by block, and the etag of the content it is for.
 */
public class BreakpointInfo {

    public final int id;

    public final String url;

    @Nullable
    public final File parentFile;

    @Nullable
    public String etag;

    /**
     * A plain list: changing it from several threads needs outside locking.
     */
    public final List<BlockInfo> blocks = new ArrayList<>();

    public BreakpointInfo(int id, String url, @Nullable File parentFile, @Nullable String etag) {
        this.id = id;
        this.url = url;
        this.parentFile = parentFile;
        this.etag = etag;
    }

    /**
     * For example, blocks (0,100,40) and (100,50,50) give a length of 150 and an offset of 90.
     * With no blocks, both are 0.
     */
    public long getTotalLength() {
        long total = 0;
        for (BlockInfo block : blocks) {
            total += block.contentLength;
        }
        return total;
    }

    public long getTotalOffset() {
        long offset = 0;
        for (BlockInfo block : blocks) {
            offset += block.currentOffset;
        }
        return offset;
    }
}
