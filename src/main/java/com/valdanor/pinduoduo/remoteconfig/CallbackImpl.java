/*
 * StatsCallback built by ConfigProviderUtils.createCallback; the provider it is given is ignored.
 */
package com.valdanor.pinduoduo.remoteconfig;

public class CallbackImpl implements ConfigProvider.StatsCallback {
    public CallbackImpl(ConfigProvider provider) {
    }
}
