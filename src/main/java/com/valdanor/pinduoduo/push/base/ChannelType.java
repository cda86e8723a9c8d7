package com.valdanor.pinduoduo.push.base;

/**
 * The push service of a phone maker that a push comes through, with the name its stored token is
 * kept under.
 */
public enum ChannelType {
    HUAWEI("huawei"), HONOR("honor"), XIAOMI("xiaomi"), OPPO("oppo"), VIVO("vivo");

    /**
     * The stored token is kept under this text, so changing it loses tokens stored before.
     */
    public final String strName;

    ChannelType(String strName) {
        this.strName = strName;
    }
}
