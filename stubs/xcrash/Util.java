/*
 * Stand-in for xCrash's Util (com.iqiyi.xcrash): the served library keeps it package-private.
 */
package xcrash;

import java.io.File;

public class Util {
    /** True when {@code path} names a folder that exists or was created now. */
    public static boolean checkAndCreateDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
