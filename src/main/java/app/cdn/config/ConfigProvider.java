/*
 * Contract for an object that supplies a non-null ConfigReader.
 */
package app.cdn.config;

import androidx.annotation.NonNull;

public interface ConfigProvider {
    /**
     * 配置获取器
     */
    @NonNull
    ConfigReader getReader();
}
