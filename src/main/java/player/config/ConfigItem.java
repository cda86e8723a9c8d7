package player.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.shell.ExpConfigService;

/**
 * 配置对象抽象
 */
public interface ConfigItem {

    /**
     * 配置对应的 Key
     */
    @NonNull
    String getKey();

    /**
     * 获取配置值
     */
    @Nullable
    String getValue();

    /**
     * 注册配置监听，成功返回 true
     */
    boolean register(boolean paramTag, @NonNull ExpConfigService.ExpOptions options);
}
