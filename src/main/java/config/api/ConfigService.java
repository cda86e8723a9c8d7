package config.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ConfigService {
    /**
     * Gets the configuration value by key.
     *
     * @param key the key.
     * @param defValue  for config value is empty or error.
     * @return config value, or use defValue if failed.
     */
    @Nullable
    String getConfiguration(@NonNull String key, @Nullable String defValue);

    /**
     * Registers a change listener for the key.
     *
     * @param key      the key.
     * @param listener the listener.
     * @return true if listener not duplicated and add success.
     */
    boolean registerListener(@NonNull String key, @NonNull ConfigChangeListener listener);

    /**
     * A variant of registerListener that takes an extra flag; what the flag means is up to the
     * implementation.
     */
    boolean staticRegisterListener(@NonNull String key, boolean flag, @NonNull ConfigChangeListener listener);

    /**
     * Unregisters a change listener for the key.
     *
     * @param key      the key.
     * @param listener the listener.
     * @return true if listener exist and remove success.
     */
    boolean unregisterListener(@NonNull String key, @NonNull ConfigChangeListener listener);

    /**
     * Counterpart of staticRegisterListener for unregistering.
     */
    boolean staticUnregisterListener(@NonNull String key, @NonNull ConfigChangeListener listener);

    /**
     * Registers a listener for configuration version changes.
     */
    void registerConfigVersionListener(@NonNull ConfigVersionListener listener);

    /**
     * Unregisters a configuration version listener.
     *
     * @param listener the listener.
     */
    void unRegisterConfigVersionListener(@NonNull ConfigVersionListener listener);

    /**
     * Registers a configuration statistics listener.
     *
     * @param listener the listener.
     */
    void registerConfigStatListener(@NonNull ConfigStatListener listener);

    /**
     * Unregisters a configuration statistics listener.
     *
     * @param listener the listener.
     */
    void unRegisterConfigStatListener(@NonNull ConfigStatListener listener);
}
