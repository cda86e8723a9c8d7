package com.valdanor.pinduoduo.push.base;

/**
 * The push service of a phone maker that a push comes through.
 */
public enum ChannelType {
    HUAWEI, HONOR, XIAOMI, OPPO, VIVO
}
