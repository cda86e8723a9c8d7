package helper.app.kit;

import com.android.meco.base.semver.Semver;

import java.io.File;
import java.util.Comparator;

import meco.core.component.MecoComponent;
import meco.core.fs.MecoFs;
import meco.core.utils.MecoCoreUtil;

/**
 * Orders "dex_<version>" directories by semantic version, oldest first; a name that is no version
 * sorts before every version. With the illegal filter on, poisoned directories sort before all
 * others.
 */
public class SemanticDexComparator implements Comparator<File> {
    private final boolean isIllegalFilter;

    public SemanticDexComparator(boolean isIllegalFilter) {
        this.isIllegalFilter = isIllegalFilter;
    }

    @Override
    public int compare(File a, File b) {
        if (isIllegalFilter) {
            boolean aIllegal = new File(a, MecoComponent.POISON_FILE_NAME).exists();
            boolean bIllegal = new File(b, MecoComponent.POISON_FILE_NAME).exists();
            if (aIllegal != bIllegal) {
                // The poison files are checked on every comparison, so a sort reads the disk for
                // each pair.
                return aIllegal ? -1 : 1;
            }
        }
        String va = version(a);
        String vb = version(b);
        try {
            return MecoCoreUtil.compareSemanticVersion(va, vb);
        } catch (RuntimeException e) {
            boolean aValid = isVersion(va);
            if (aValid != isVersion(vb)) {
                return aValid ? 1 : -1;
            }
            // When both names are invalid they compare as plain strings, so "abc" comes before
            // "tmp".
            return va.compareTo(vb);
        }
    }

    private static String version(File dir) {
        String name = dir.getName();
        // A name without the prefix is compared whole.
        return name.startsWith(MecoFs.DEX_DIR_PREFIX) ? name.substring(MecoFs.DEX_DIR_PREFIX.length()) : name;
    }

    private static boolean isVersion(String version) {
        try {
            new Semver(version);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
