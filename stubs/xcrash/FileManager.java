/*
 * Stand-in for xCrash's FileManager (com.iqiyi.xcrash): the served library keeps these members
 * private. Holds the crash log folder and the per-type limits, and trims the folder to them.
 */
package xcrash;

import java.io.File;
import java.util.Arrays;

public class FileManager {
    public static final FileManager instance = new FileManager();

    public String logDir;
    public int javaLogCountMax = 10;
    public int nativeLogCountMax = 10;
    public int anrLogCountMax = 10;

    /**
     * Keeps the newest {@code max} files of {@code dir} whose names end with {@code suffix} and
     * deletes the rest. Names start with the time of the crash, so name order is age order.
     */
    public void doMaintainTombstoneType(File dir, String suffix, int max) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        if (files == null || files.length <= max) {
            return;
        }
        Arrays.sort(files);
        for (int i = 0; i < files.length - max; i++) {
            files[i].delete();
        }
    }

    /** Removes the placeholder files that a crash left dirty, so the next crash finds room. */
    public void doMaintainPlaceholder(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".dirty.xcrash"));
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
