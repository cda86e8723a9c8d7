package media.player.option;

import androidx.annotation.Nullable;

public class ConfigEntry {
    public OptionGroup group;
    public int id;

    @Override
    public boolean equals(@Nullable Object obj) {
        // Equality depends only on id, and hashCode is derived from id, so two equal entries
        // hash alike in hash-based collections.
        if (!(obj instanceof ConfigEntry)) {
            return false;
        }
        return id == ((ConfigEntry) obj).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
