/*
 * Exposes four static String suppliers, each wrapped in Functions.cache. Three read the first,
 * second and third fields of the default config built by RemoteConfig.provider and trim them. The
 * fourth maps the Foundation environment to "prod" or "test".
 */
package com.valdanor.pinduoduo.apollo.task;

import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;

public class CachedSuppliers {
    public static Supplier<String> configKey = Functions.cache(new Supplier<String>() {
        @Override
        public String get() {
            // The inner get builds a new default config each time it runs. trim() throws
            // NullPointerException if the field is null.
            return RemoteConfig.provider.createDefaultConfig().first.trim();
        }
    });
    public static Supplier<String> configSecret = Functions.cache(new Supplier<String>() {
        @Override
        public String get() {
            return RemoteConfig.provider.createDefaultConfig().second.trim();
        }
    });
    public static Supplier<String> environment = Functions.cache(new Supplier<String>() {
        @Override
        public String get() {
            // Any environment that is not production yields "test".
            return Foundation.instance().environment().isProd() ? "prod" : "test";
        }
    });
    public  static Supplier<String> configToken = Functions.cache(new Supplier<String>() {
        @Override
        public String get() {
            return RemoteConfig.provider.createDefaultConfig().third.trim();
        }
    });
}
