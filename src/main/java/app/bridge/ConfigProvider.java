package app.bridge;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;

import app.shell.ExpConfigService;
import app.shell.ExpConfigServiceKt;

/**
 * 配置服务实现类，提供应用配置和AB测试功能
 * Configuration Provider Class - Provides application configuration and AB testing functionality
 * <p>
 * 配置来源 Configuration sources:
 * 1. AB测试系统 - AbTest
 *    AB testing system - AbTest
 * 2. 配置中心 - Configuration
 *    Configuration center - Configuration
 */
public class ConfigProvider implements ExpConfigService {


    /**
     * 获取字符串类型的配置
     * Get string configuration
     * <p>
     * 从配置中心读取配置值
     * Reads the configuration value from the configuration center
     *
     * @param key 配置键 - Configuration key
     * @param defaultValue 默认值 - Default value if not found
     * @return 配置值或默认值 - Configuration value or default
     */
    @Override
    public String getExpString(String key, String defaultValue) {
        // The lookup goes to the configuration center, not to AbTest. The default is returned as
        // Configuration supplies it.
        return Configuration.getInstance().getConfiguration(key, defaultValue);
    }

    /**
     * 获取AB测试实验值
     * Get AB test experiment value
     *
     * @param key 实验键 - Experiment key
     * @param defaultValue 默认值 - Default value if experiment not found
     * @return 实验值或默认值 - Experiment value or default
     */
    @Override
    public String getExpValue(String key, String defaultValue) {
        // The lookup goes to AbTest experiments, unlike getExpString, which reads the
        // configuration center.
        return AbTest.instance().getExpValue(key, defaultValue);
    }

    /**
     * 检查配置或实验是否存在
     * Check if configuration or experiment exists
     * <p>
     * 委托给 ExpConfigServiceKt
     * Delegates to ExpConfigServiceKt
     *
     * @param key 配置或实验键 - Configuration or experiment key
     * @param options 实验选项配置 - Experiment options configuration
     * @return 键是否存在 - Whether the key exists
     */
    @Override
    public boolean hasExp(String key, ExpOptions options) {
              // Passes this, key and options on to ExpConfigServiceKt unchanged.
              return ExpConfigServiceKt.hasKey(this,key,options);
    }

    /**
     * 获取功能标志值
     * Get feature flag value
     * <p>
     * 委托给 ExpConfigServiceKt
     * Delegates to ExpConfigServiceKt
     *
     * @param key 功能标志键 - Feature flag key
     * @param defaultFlag 默认标志值 - Default flag value
     * @param options 实验选项配置 - Experiment options configuration
     * @return 标志值或默认值 - Flag value or default
     */
    @Override
    public boolean getExpFlag(String key, boolean defaultFlag, ExpOptions options) {
        // Passes this, key, defaultFlag and options on to ExpConfigServiceKt unchanged.
        return ExpConfigServiceKt.getFlag(this,key,defaultFlag, options );
    }


}
