/*
 * Groups integer constants into nested interfaces that act as namespaces: app foreground or
 * background state, refresh strategies, HTTP DNS response kinds, DNS resolution types, IP address
 * families and a TCP downgrade mode. No state or logic is kept here, and each value is a
 * compile-time constant that is inlined wherever it is used.
 */
package com.media.tronplayer;

public class AVApplication {

    public interface AppState {
        public static final int FOREGROUND = 1;
        public static final int BACKGROUND = 2;
    }

    /**
     * The values run from 0 to 4 with no gaps, and 0 is the no-refresh case.
     */
    public interface RefreshType {
        public static final int NO_REFRESH            = 0;
        public static final int REFRESH_URL           = 1;
        public static final int REFRESH_ON_SAME_SOCKET = 2;
        public static final int REFRESH_FORCE_CHANGE_IP = 3;
        public static final int REFRESH_BLOCK_CHANGE_IP = 4;
    }

    /**
     * Numbering starts at 1, so no response kind uses 0.
     */
    public interface HttpDnsResp {
        public static final int EMPTY         = 1;
        public static final int CACHE         = 2;
        public static final int TTL_TIMEOUT   = 3;
    }

    public interface DNSType {
        public static final int DEFAULT         = 0;    // 默认请求DNS类型
        public static final int HTTP_DNS        = 1;    // 直接请求HttpDns
        public static final int LOCAL_DNS       = 2;    // 直接请求本地DNS
        public static final int DNS_CACHE       = 3;    // 使用DNS缓存
        public static final int RACE_IP         = 4;    // 指定IP，用来竞争
        public static final int OUT_DIRECT_IP   = 5;    // 指定IP直接使用
        public static final int REDIRECT_IP     = 6;    // 重定向ip地址
    }

    /**
     * The two values are 2 and 10, not consecutive, so they cannot serve as indexes into a small
     * array.
     */
    public interface IPFamily {
        public static final int IPV4         = 2;
        public static final int IPV6         = 10;
    }

    /**
     * Only one downgrade mode is defined, and its value is 1.
     */
    public interface TcpDownGradeMode {
        public static final int DOWNGRADE_MODE_V4       = 1;
    }
}
