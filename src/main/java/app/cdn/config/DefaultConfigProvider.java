/*
 * Acts as its own ConfigReader and exposes one random UUID session id, fixed when the class loads.
 */
package app.cdn.config;

import androidx.annotation.NonNull;

import java.util.UUID;

public class DefaultConfigProvider implements ConfigReader, ConfigProvider{

    @NonNull
    @Override
    public ConfigReader getReader() {
        return this;
    }

    public static final String sessionId = UUID.randomUUID().toString();
}
