/*
 * Empty marker type returned by ConfigProvider.createStatsSink.
 */
package com.valdanor.pinduoduo.remoteconfig;

public interface StatsSink {
}
