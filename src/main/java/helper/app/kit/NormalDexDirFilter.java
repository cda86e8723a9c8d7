package helper.app.kit;

import java.io.File;

import meco.core.component.MecoComponent;

/**
 * Accepts the component directories that have not been marked illegal with a poison file.
 */
public class NormalDexDirFilter extends DexDirFilter {
    public static final NormalDexDirFilter INSTANCE = new NormalDexDirFilter();

    @Override
    public boolean accept(File file) {
        // With &&, the poison file is looked up only for directories the parent accepts.
        return super.accept(file) && !new File(file, MecoComponent.POISON_FILE_NAME).exists();
    }
}
