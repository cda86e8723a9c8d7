/*
 * Reparses the error-code strategy on its CdnConfigManager when the configuration service reports
 * a change to cdn.error_codes_v3. Changes to other keys, and a null key, do nothing.
 */
package app.cdn.strategy;

import androidx.annotation.Nullable;

import app.cdn.config.CdnConfig;
import config.api.ConfigChangeListener;

public class ErrorCodesConfigListener implements ConfigChangeListener {

    public final CdnConfigManager manager;

    public ErrorCodesConfigListener(CdnConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConfigChanged(@Nullable String key, @Nullable String oldConfiguration, @Nullable String newConfiguration) {
        CdnConfig.getErrorCodesKey();
        if ("cdn.error_codes_v3".equals(key)) {
            manager.parseErrorCodesConfig("config changed");
        }
    }

}
