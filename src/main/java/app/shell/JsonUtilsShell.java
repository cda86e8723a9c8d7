/*
 * JSON parsing front with no backing implementation: ensureService does nothing, and both parse
 * methods report the missing implementation and return null whatever the input.
 */
package app.shell;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obtedor.util.PapmUtils;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtilsShell {

    /**
     * Private, so the holder's field is the only instance.
     */
    private JsonUtilsShell() {
    }

    public final void ensureService() {
    }

    @Nullable
    public <T> List<T> parseList(@NonNull String jsonString, @NonNull String key, @NonNull Type type) throws Throwable {
        ensureService();
        reportMissingImpl();
        return null;
    }

    @Nullable
    public <T> T parseObject(@Nullable String jsonString, @Nullable Class<T> type) {
        ensureService();
        reportMissingImpl();
        return null;
    }


    public final void reportMissingImpl() {
        PapmUtils.reportTrackError("error_interface_no_impl");
        LoggerShell.getInstance().logInfo("JSONFormatUtilsShell", "no impl");
    }


    /**
     * Holder idiom: the class initializer of this nested class runs once on first use, building
     * the single instance without explicit locking.
     */
    public static class JsonUtilsHolder {
        public static final JsonUtilsShell instance = new JsonUtilsShell();
    }
}
