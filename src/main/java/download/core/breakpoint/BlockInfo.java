package download.core.breakpoint;

/**
 * One part of a file: where it starts, how long it is and how much of it is on disk.
 */
public class BlockInfo {

    public final long startOffset;

    public long contentLength;

    /**
     * getTotalOffset sums this over the blocks, so it counts this block's bytes already written,
     * not a file position.
     */
    public long currentOffset;

    public BlockInfo(long startOffset, long contentLength, long currentOffset) {
        this.startOffset = startOffset;
        this.contentLength = contentLength;
        this.currentOffset = currentOffset;
    }
}
