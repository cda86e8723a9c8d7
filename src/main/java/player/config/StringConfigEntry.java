/*
 * Same shape as the experiment entry but backed by getExpValue and hasExp: getValue reads the
 * key's value with a null default, and register reports whether the key has an experiment.
 */
package player.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.shell.ExpConfigService;
import app.shell.ExpConfigShell;

/**
 * 配置对象封装
 */
public class StringConfigEntry implements ConfigItem {

    /**
     * 实验平台 key 值
     */
    public String key;

    public StringConfigEntry(String key) {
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
        return ExpConfigShell.getInstance().getExpValue(this.key, null);
    }

    @Override
    public boolean register(boolean paramTag, @NonNull ExpConfigService.ExpOptions options) {
        ExpConfigShell shell = ExpConfigShell.getInstance();
        String key = this.key;
        if (!TextUtils.isEmpty(key)) {
            shell.ensureService();
            ExpConfigService service = shell.service;
            if (service != null) {
                // paramTag is not passed on, so both of its values give the same result; an empty
                // key or a missing service gives false.
                return service.hasExp(key, options);
            }
            shell.reportMissingImpl();
        }
        return false;
    }
}
