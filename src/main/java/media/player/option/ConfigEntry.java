package media.player.option;

import androidx.annotation.Nullable;

public class ConfigEntry {
    public OptionGroup group;
    public int id;

    @Override
    public boolean equals(@Nullable Object obj) {
        // Equality depends only on id, while hashCode keeps identity hashing, so two equal entries
        // can hash differently in hash-based collections.
        if (!(obj instanceof ConfigEntry)) {
            return false;
        }
        return id == ((ConfigEntry) obj).id;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
