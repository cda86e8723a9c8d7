/*
 * Holds no state; OreoChannelCreator's constructor accepts one and keeps nothing from it.
 */
package com.valdanor.pinduoduo.common.notification;

public class ChannelConfig {
}
