/*
 * Wraps one experiment key: getValue reads its string with a null default, and register asks the
 * experiment service for the key's flag, passing paramTag and the options through.
 */
package player.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.shell.ExpConfigService;
import app.shell.ExpConfigShell;

/**
 * 实验对象封装
 */
public class ExperimentConfigEntry implements ConfigItem {

    /**
     * 实验平台 key 值
     */
    public String key;

    public ExperimentConfigEntry(String key) {
        this.key = key;
    }

    @NonNull
    @Override
    public String getKey() {
        return this.key;
    }

    @Nullable
    @Override
    public String getValue() {
        return ExpConfigShell.getInstance().getExpString(this.key, null);
    }

    @Override
    public boolean register(boolean paramTag, @NonNull ExpConfigService.ExpOptions options) {
        ExpConfigShell shell = ExpConfigShell.getInstance();
        String key = this.key;
        // An empty or null key, or a missing service, gives false; a missing service is also
        // reported through reportMissingImpl.
        if (!TextUtils.isEmpty(key)) {
            shell.ensureService();
            ExpConfigService service = shell.service;
            if (service != null) {
                return service.getExpFlag(key, paramTag, options);
            }
            shell.reportMissingImpl();
        }
        return false;
    }
}
