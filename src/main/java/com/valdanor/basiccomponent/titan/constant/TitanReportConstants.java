/*
 * Holds the group ids that TitanReportHelper.getGroupidFromTypeAndSubType returns for a main type
 * and subtype. Most CMT_GROUPID_OLD ids have a CMT_GROUPID_NEW counterpart.
 * convertProfileType2SubType reaches these pairs, and its needReport flag picks the new or the old
 * subtype, so each reported profile type lands on one id of its pair.
 */
package com.valdanor.basiccomponent.titan.constant;

public class TitanReportConstants {
    /**
     * TRP新埋点
     */
    public static final int CMT_PB_GROUPID_LONGLINK_CONNECTING = 10036;//长连接连接阶段
    public static final int CMT_PB_GROUPID_LONGLINK_HOLDING = 10037;//长连接维持阶段
    public static final int CMT_PB_GROUPID_SESSION_CONNECTING = 10038;//Session连接阶段
    public static final int CMT_PB_GROUPID_SESSION_HOLDING = 10039;//Session维持阶段
    public static final int CMT_PB_GROUPID_CONNECT_RATE = 10040;//联网稳定性
    public static final int CMT_PB_GROUPID_PUSH_ABSTRACT = 10041;      // push概要信息
    public static final int CMT_PB_GROUPID_PUSH_ERROR = 10042;    // push异常
    public static final int CMT_PB_GROUPID_PUSH_ACK = 10054;  // push用户是否回应ack收敛
    public static final int CMT_PB_GROUPID_PUSH_NO_NEED_ACK = 10055;  //透传消息中心回包

    public static final int CMT_PB_GROUPID_TITAN_STAGE_COST = 10088; //Titan两边耗时收敛

    /**
     * Reached as main type 3, subtype 2, when a long-link connecting profile is converted with
     * needReport false; with needReport true the result is the new id 10456 instead.
     */
    public static final int CMT_GROUPID_OLD_TCP_HANDSHAKE_10096 = 10096;//长连接handshake
    public static final int CMT_GROUPID_OLD_LONGLINK_CONTINUE_TIME_10097 = 10097;//长连续长连接连续时长
    public static final int CMT_GROUPID_OLD_SESSION_HANDSHAKE_10098 = 10098;//Session的handshake
    public static final int CMT_GROUPID_OLD_SESSION_CONTINUE_TIME_10099 = 10099;//Session连续时长
    public static final int CMT_GROUPID_OLD_CONNECT_RATE_10101 = 10101;//联网稳定性
    public static final int CMT_GROUPID_OLD_PUSH_OVERVIEW_10102 = 10102;      // push概要信息
    public static final int CMT_GROUPID_OLD_PUSH_ERROR_10103 = 10103;    // push异常
    /**
     * Pairs with CMT_GROUPID_OLD_SESSION_HANDSHAKE_10098: subtype 5 under main type 3 resolves
     * here, and subtype 6 resolves to the old id.
     */
    public static final int CMT_GROUPID_NEW_SESSION_HANDSHAKE_10458 = 10458;//Session的handshake
    public static final int CMT_GROUPID_OLD_PUSH_ACK_COUNT_10104 = 10104;  // push用户是否回应ack收敛
    public static final int CMT_GROUPID_OLD_GATEWAY_IP_QUALITY_10105 = 10105;     // 内网线路质量统计信息表
    /**
     * convertTitanTasksubType selects the task ids: not inner and not new gives subtype 4 and this
     * id, while inner and not new gives subtype 3 and 10108.
     */
    public static final int CMT_GROUPID_OLD_TITAN_TASK_10107 = 10107;         //titan任务完成质量
    public static final int CMT_GROUPID_OLD_INNER_TITAN_TASK_10108 = 10108; // 内部任务完成质量
    public static final int CMT_GROUPID_NEW_CONNECT_RATE_10113 = 10113;    //联网稳定性优化
    public static final int CMT_GROUPID_NEW_PUSH_OVERVIEW_10114 = 10114;      // push概要信息
    public static final int CMT_GROUPID_NEW_PUSH_ERROR_10115 = 10115;    // push异常
    public static final int CMT_GROUPID_NEW_PUSH_ACK_COUNT_10116 = 10116;  // push用户是否回应ack收敛
    /**
     * getGroupidFromTypeAndSubType returns this value, 10869, for profile subtype 20, which
     * kTrpTitanStartProperty_11 maps to.
     */
    public static final int CMT_GROUPID_NEW_TITAN_START_10118 = 10869;     // titan启动属性
    public static final int CMT_GROUPID_NEW_TITAN_TASK_10119 = 10119;         //titan任务完成质量
    public static final int CMT_GROUPID_NEW_INNER_TITAN_TASK_10120 = 10120; // 内部任务完成质量
    public static final int CMT_GROUPID_NEW_NETWORK_SPEED_TEST_10121 = 10121;     // 网络测速信息
    public static final int CMT_GROUPID_NEW_LONGLINK_RECONNECT_10222 = 10222;   // 长连接重连探测统计
    public static final int CMT_GROUPID_NEW_LONGLINK_MULTILINK_ABSTRACT_10264 = 10264; // 长连接多链接统计信息
    public static final int CMT_PB_GROUPID_PUSH_CONFIRM = 10085;//push确认消息

    //Titan错误统计信息
    public static final int CMT_PB_GROUPID_ON_TITAN_ERROR = 10084;

    //长连接 属性信息
    public static final int CMT_PB_GROUPID_LONGLINK_PROPERTY = 10087;


    //Titan线路质量统计表
    public static final int CMT_GROUPID_NEW_GATEWAY_IP_QUALITY_10450 = 10450;     // 内网线路质量统计信息表
    //长连接连续时长
    public static final int CMT_GROUPID_NEW_LONGLINK_CONTINUE_TIME_70064 = 70064;//长连续长连接连续时长
    public static final int CMT_GROUPID_NEW_TCP_HANDSHAKE_10456 = 10456;//长连接handshake
    public static final int CMT_GROUPID_NEW_SESSION_CONTINUE_TIME_10451 = 10451;//Session连续时长
    public static final int CMT_GROUPID_NEW_MULTICAST_10162 = 10162;//组播

    //统计网络链路质量，收敛Titan TCP、TLS、HTTPS等证书相关的建链错误，耗时以及失败率
    public static final int CMT_GROUPID_SESSION_CONNECT_START_10464 = 10464;//tls短连接建联链路错误和耗时统计
    /**
     * Profile type 17 converts to subtype 24 and resolves here; profile type 18 gives subtype 25
     * and 10464.
     */
    public static final int CMT_GROUPID_LONG_CONNECT_START_10466 = 10466;//长连接建联链路错误和耗时统计

    /**
     * Returned for subtype 27, which comes from profile type 20; 90545 below goes with subtype 26
     * and profile type 19.
     */
    public final static int CMT_GROUPID_POWER_PROFILE_PHASE_90557 = 90557;

    public final static int CMT_GROUPID_POWER_PROFILE_SINGLE_90545 = 90545;

}
