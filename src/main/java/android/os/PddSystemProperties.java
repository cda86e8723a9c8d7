/*
 * Forwards reads of system properties to the hidden SystemProperties class. Each method catches
 * any Throwable, logs it through Logger and returns a fallback instead of throwing.
 */
package android.os;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

@Keep
public class PddSystemProperties {
    private static final String TAG = "SystemProperties";

    @NonNull
    public static String get(@NonNull String key) {
        try {
            String value = SystemProperties.get(key);
            return value;
        } catch (Throwable throwable) {
            Logger.e(TAG, throwable);
            // The one-argument get has no default to give back, so a failed read yields an empty
            // string, which looks the same as an unset property.
            return "";
        }

    }

    /**
     * On failure each typed getter returns the caller's def unchanged.
     */
    public static boolean getBoolean(@NonNull String key, boolean def) {
        try {
            boolean value = SystemProperties.getBoolean(key, def);
            return value;
        } catch (Throwable throwable) {
            Logger.e(TAG, throwable);
            return def;
        }

    }

    public static int getInt(@NonNull String key, int def) {
        try {
            int value = SystemProperties.getInt(key, def);
            return value;
        } catch (Throwable throwable) {
            Logger.e(TAG, throwable);
            return def;
        }

    }

    public static long getLong(@NonNull String key, long def) {
        try {
            long value = SystemProperties.getLong(key, def);
            return value;
        } catch (Throwable throwable) {
            Logger.e(TAG, throwable);
            return def;
        }

    }

    /**
     * Unlike get(key), a failure here returns def, which may be null.
     */
    public static String get(@NonNull String key, @Nullable String def) {
        try {
            String value = SystemProperties.get(key, def);
            return value;
        } catch (Throwable throwable) {
            Logger.e(TAG, throwable);
            return def;
        }
    }
}
