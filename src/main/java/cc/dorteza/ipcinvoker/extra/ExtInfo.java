package cc.dorteza.ipcinvoker.extra;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringHelper;
import cc.dorteza.ipcinvoker.TaskInfo;

/**
 * A simple class, {@code ExtInfo} is just like a wrapper of {@link Bundle}.
 * It has a reference to {@link TaskInfo}.
 */
public class ExtInfo {

    /**
     * The constructor copies the caller's mappings here, so later puts on either bundle stay
     * separate.
     */
    public final Bundle bundle = new Bundle();
    /**
     * Not set by the constructor, so it is null until assigned and toString prints "null".
     */
    public TaskInfo taskInfo;

    public ExtInfo(@Nullable Bundle bundle) {
        // A null bundle leaves this one empty.
        if (bundle != null) {
            this.bundle.putAll(bundle);
        }
    }

    /**
     * Returns this so puts can be chained.
     */
    public ExtInfo putLong(@NonNull String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    /**
     * Return a string containing a concise, human-readable description of this extra info.
     * @return a printable representation of this extra info.
     */
    @NonNull
    @Override
    public String toString() {
        return StringHelper.builderFrom("ExtInfo{taskInfo=")
                .append(taskInfo)
                .append(", bundle=").append(bundle)
                .append('}')
                .toString();
    }
}
