package helper.app.kit;

import java.io.File;
import java.io.FileFilter;

import meco.core.fs.MecoFs;

/**
 * Accepts the component directories of the dex store: folders named "dex_<version>".
 */
public class DexDirFilter implements FileFilter {
    public static final DexDirFilter INSTANCE = new DexDirFilter();

    @Override
    public boolean accept(File file) {
        // This is a prefix match only: a directory named just the prefix is accepted, and plain
        // files never are.
        return file.isDirectory() && file.getName().startsWith(MecoFs.DEX_DIR_PREFIX);
    }
}
