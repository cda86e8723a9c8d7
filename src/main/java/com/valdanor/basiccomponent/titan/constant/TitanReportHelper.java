/*
 * Maps report kinds to the group ids in TitanReportConstants in two steps.
 * convertProfileType2SubType turns a kTrp profile type and a needReport flag into a profile
 * subtype, and convertTitanTasksubType turns inner and new flags into a task subtype.
 * getGroupidFromTypeAndSubType then resolves a main type and subtype to a group id. The nested
 * classes hold the main type and subtype numbers these methods share. Unmatched input gives -1
 * from the converters and 0 from the group id lookup, and a subtype of -1 also resolves to 0.
 */
package com.valdanor.basiccomponent.titan.constant;

import com.valdanor.basiccomponent.titan.profiler.LongLinkBackGroundStatusMonitor;
import com.valdanor.core.log.Logger;

/**
 * Holds no mutable state: every field here and in the nested classes is a static final int, and
 * the methods only compute from their arguments.
 */
public class TitanReportHelper {
    /**
     * 数据主类型：统计连接统计信息，包括连接长连接当前状态，连接session状态，连接率，线路心跳汇总统计信息，线路统计信息
     * <p>
     * 数据子类型：
     * 1：长连接连接阶段
     * 2：长连接维持阶段
     * 3：session连接阶段
     * 4：session维持阶段
     * 5：连接率
     */
    public static final int kTrpLongConnecting_1 = 1;
    public static final int kTrpLongHolding_2 = 2;
    public static final int kTrpSessionConnecting_3 = 3;
    public static final int kTrpSessionHolding_4 = 4;
    /**
     * Profile types 1 to 9 each have a new subtype and an old subtype, chosen by needReport in
     * convertProfileType2SubType; types 10 to 14 and 17 to 20 have one subtype each.
     */
    public static final int kTrpConnectRate_5 = 5;
    /**
     * push统计消息，包括push广播异常，push控制台异常
     * <p>
     * 数据子类型：
     * 6：push摘要信息
     * 7： push异常
     * 8： push回ack数
     * 9： 长连属性
     */
    public static final int kTrpPushAbstract_6 = 6;
    public static final int kTrpPushErr_7 = 7;
    public static final int kTrpPushAck_8 = 8;
    /**
     * Converts to gateway ip quality subtype 17 or 18, giving group id 10450 or 10105, not
     * CMT_PB_GROUPID_LONGLINK_PROPERTY.
     */
    public static final int kTrpLonglinkProperty_9 = 9;//针对每条长连链路的连接属性
    /***
     * 10 ： 连接测速
     * 11 ： 启动整体概要项
     */
    public static final int kTrpNetworkSpeedTest_10 = 10;
    /**
     * Maps to subtype 20 and CMT_GROUPID_NEW_TITAN_START_10118 whatever needReport is.
     */
    public static final int kTrpTitanStartProperty_11 = 11;
    /**
     * 长连接多链接统计
     * 12：长连接多链接的建连、存活过程统计
     * 13：强制重连
     * 14：多链接多ip多端口汇总摘要
     */
    public static final int kTrpMulticastAbstract_12 = 12;
    /**
     * Reconnect converts to subtype 22 and group 10222; multilink abstract 14 converts to 23 and
     * 10264, and multicast 12 converts to 21 and 10162.
     */
    public static final int kTrpReconnect_13 = 13;
    public static final int kTrpMultiLinkAbstract_14 = 14;

    /**
     * 异常MarMot信息
     * 15:类型链接异常统计
     */
    public static final int kTrpMamotError_15 = 15;

    /**
     * Types 15 and 16 have no case in convertProfileType2SubType, so passing either one logs a
     * mismatch and returns -1, which getGroupidFromTypeAndSubType resolves to 0.
     */
    public static final int kTrpLinkDoneCost_16 = 16;

    /**
     * For connection start, type 17 becomes subtype 24 (group 10466) and type 18 becomes subtype
     * 25 (group 10464).
     */
    public static final int kTrpLongConnectStart_17 = 17;
    public static final int kTrpSessionConnectStart_18 = 18;
    /**
     * For power profiling, type 19 becomes subtype 26 (group 90545) and type 20 becomes subtype 27
     * (group 90557).
     */
    public static final int kTrpPowerPorfileSingle_19 = 19;
    public static final int kTrpPowerProfilePhase_20 = 20;

    /**
     * The four tests cover every combination of the two flags. New subtypes are 1 and 2 and old
     * subtypes are 3 and 4, with inner taking the lower number of each pair. Example: isInner true
     * and isNew false gives 3, and getGroupidFromTypeAndSubType(2, 3) gives 10108.
     */
    public static int convertTitanTasksubType(boolean isInner, boolean isNew) {
        if (isInner == false && isNew == false) {
            return TitanTaskType.subtype_old_titan_task_4;
        }
        if (isInner == true && isNew == false) {
            return TitanTaskType.subtype_old_inner_titan_task_3;
        }
        if (isInner == false && isNew == true) {
            return TitanTaskType.subtype_new_titan_task_2;
        }
        if (isInner == true && isNew == true) {
            return TitanTaskType.subtype_new_inner_titan_task_1;
        }
        return -1;
    }

    /**
     * For a profile type n from 1 to 9, needReport true picks the odd new subtype 2n-1 and false
     * picks the even old subtype 2n. Example: kTrpSessionHolding_4 gives 7 with needReport true
     * and 8 with false, and under main type 3 these resolve to 10451 or 10099. Types outside 1 to
     * 9 ignore needReport.
     */
    public static int convertProfileType2SubType(int profileType, boolean needReport) {

        switch (profileType) {
            case kTrpLongConnecting_1:
                if (needReport) {
                    return TitanProfileType.subtype_for_new_tcp_handshake_1;
                } else {
                    return TitanProfileType.subtype_for_old_tcp_handshake_2;
                }
            case kTrpLongHolding_2:
                if (needReport) {
                    return TitanProfileType.subtype_for_new_longlink_continue_time_3;
                } else {
                    return TitanProfileType.subtype_for_old_longlink_continue_time_4;
                }

            case kTrpSessionConnecting_3:
                if (needReport) {
                    return TitanProfileType.subtype_for_new_session_handshake_5;
                } else {
                    return TitanProfileType.subtype_for_old_session_handshake_6;
                }
            case kTrpSessionHolding_4:
                if (needReport) {
                    return TitanProfileType.subtype_for_new_session_continue_time_7;
                } else {
                    return TitanProfileType.subtype_for_old_session_continue_time_8;
                }

            case kTrpConnectRate_5:
                if (needReport) {
                    return TitanProfileType.subtype_for_new_connect_rate_9;
                } else {
                    return TitanProfileType.subtype_for_old_connect_rate_10;
                }

            case kTrpPushAbstract_6:
                if (needReport) {
                    return TitanProfileType.subtype_for_new_push_overview_11;
                } else {
                    return TitanProfileType.subtype_for_old_push_overview_12;
                }
            case kTrpPushErr_7:
                if (needReport) {
                    return TitanProfileType.subtype_for_new_push_error_13;
                } else {
                    return TitanProfileType.subtype_for_old_push_error_14;
                }
            case kTrpPushAck_8:
                if (needReport) {
                    return TitanProfileType.subtype_for_new_push_ack_count_15;
                } else {
                    return TitanProfileType.subtype_for_old_push_ack_count_16;
                }

            case kTrpLonglinkProperty_9:
                if (needReport) {
                    return TitanProfileType.subtype_for_new_gateway_ip_quality_17;
                } else {
                    return TitanProfileType.subtype_for_old_gateway_ip_quality_18;
                }
            // From here on needReport is not read; network speed test 10 becomes subtype 19, which
            // resolves to 10121.
            case kTrpNetworkSpeedTest_10:
                return TitanProfileType.subtype_for_network_speed_test_19;

            case kTrpTitanStartProperty_11:
                return TitanProfileType.subtype_for_new_titan_start_20;

            case kTrpMulticastAbstract_12:
                return TitanProfileType.subtype_for_new_multicast_21;
            case kTrpReconnect_13:
                return TitanProfileType.subtype_for_new_longlink_retry_connect_info_monitor_22;

            case kTrpMultiLinkAbstract_14:
                return TitanProfileType.subtype_for_new_longlink_trp_multiLinkAbstract_23;

            case kTrpLongConnectStart_17:
                return TitanProfileType.subtype_for_trplong_connect_start_24;

            case kTrpSessionConnectStart_18:
                return TitanProfileType.subtype_for_trp_session_connect_start_25;

            case kTrpPowerPorfileSingle_19:
                return TitanProfileType.subtype_for_trp_power_profile_single_26;

            case kTrpPowerProfilePhase_20:
                return TitanProfileType.subtype_for_trp_power_profile_phase_27;

            default:
                Logger.e("TitanReportHelper", "convertProfileType2SubType profileType:%d mismatch", profileType);
                return -1;
        }
    }

    /**
     * Subtype numbers repeat across main types, so the type selects the table: (2, 1) gives 10120
     * while (3, 1) gives 10456. groupid stays 0 for an unknown main type, for an unknown subtype
     * under a known type, and for a -1 passed on from the converters.
     */
    public static int getGroupidFromTypeAndSubType(int type, int subType) {
        int groupid = 0;
        switch (type) {
            // Main type 1 has a single subtype; any other subtype leaves groupid at 0.
            case TitanError.main_type_1:
                if (subType == TitanError.subtype_for_titan_error_1) {
                    groupid = TitanReportConstants.CMT_PB_GROUPID_ON_TITAN_ERROR;
                }
                break;
            // Subtypes here come from convertTitanTasksubType: 1 and 2 give the new inner and new
            // task ids 10120 and 10119, and 3 and 4 give the old ids 10108 and 10107.
            case TitanTaskType.main_type_2:
                if (subType == TitanTaskType.subtype_new_inner_titan_task_1) {
                    groupid = TitanReportConstants.CMT_GROUPID_NEW_INNER_TITAN_TASK_10120;
                    // titan内部任务完成质量统计表
                } else if (subType == TitanTaskType.subtype_new_titan_task_2) {
                    groupid = TitanReportConstants.CMT_GROUPID_NEW_TITAN_TASK_10119;
                    // titan任务完成质量统计表
                } else if (subType == TitanTaskType.subtype_old_inner_titan_task_3) {
                    groupid = TitanReportConstants.CMT_GROUPID_OLD_INNER_TITAN_TASK_10108;
                    // titan内部任务完成质量统计表
                } else if (subType == TitanTaskType.subtype_old_titan_task_4) {
                    groupid = TitanReportConstants.CMT_GROUPID_OLD_TITAN_TASK_10107;
                    //titan任务完成质量统计表
                }
                break;
            case TitanProfileType.main_type_3:
                // This switch has no default branch, so a subtype outside 1 to 27 leaves groupid
                // at 0.
                switch (subType) {
                    case TitanProfileType.subtype_for_new_tcp_handshake_1:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_TCP_HANDSHAKE_10456;
                        // 线路连接耗时统计表
                        break;
                    case TitanProfileType.subtype_for_old_tcp_handshake_2:
                        groupid = TitanReportConstants.CMT_GROUPID_OLD_TCP_HANDSHAKE_10096;
                        // 线路连接耗时统计表
                        break;
                    case TitanProfileType.subtype_for_new_longlink_continue_time_3:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_LONGLINK_CONTINUE_TIME_70064;
                        // 连接时间统计表
                        break;
                    case TitanProfileType.subtype_for_old_longlink_continue_time_4:
                        groupid = TitanReportConstants.CMT_GROUPID_OLD_LONGLINK_CONTINUE_TIME_10097;
                        // 连接时间统计表
                        break;
                    case TitanProfileType.subtype_for_new_session_handshake_5:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_SESSION_HANDSHAKE_10458;
                        // Session的handshake
                        break;
                    case TitanProfileType.subtype_for_old_session_handshake_6:
                        groupid = TitanReportConstants.CMT_GROUPID_OLD_SESSION_HANDSHAKE_10098;
                        // Session的handshake
                        break;
                    case TitanProfileType.subtype_for_new_session_continue_time_7:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_SESSION_CONTINUE_TIME_10451;
                        // Session连接时间统计表
                        break;
                    case TitanProfileType.subtype_for_old_session_continue_time_8:
                        groupid = TitanReportConstants.CMT_GROUPID_OLD_SESSION_CONTINUE_TIME_10099;
                        // Session连接时间统计表
                        break;
                    case TitanProfileType.subtype_for_new_connect_rate_9:
                        // 联网稳定性优化
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_CONNECT_RATE_10113;
                        break;
                    case TitanProfileType.subtype_for_old_connect_rate_10:
                        // 联网稳定性
                        groupid = TitanReportConstants.CMT_GROUPID_OLD_CONNECT_RATE_10101;
                        break;
                    case TitanProfileType.subtype_for_new_push_overview_11:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_PUSH_OVERVIEW_10114;
                        // push概要信息表
                        break;
                    case TitanProfileType.subtype_for_old_push_overview_12:
                        groupid = TitanReportConstants.CMT_GROUPID_OLD_PUSH_OVERVIEW_10102;
                        // push概要信息表
                        break;
                    case TitanProfileType.subtype_for_new_push_error_13:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_PUSH_ERROR_10115;  // push异常
                        break;
                    case TitanProfileType.subtype_for_old_push_error_14:
                        groupid = TitanReportConstants.CMT_GROUPID_OLD_PUSH_ERROR_10103;
                        // push异常
                        break;
                    case TitanProfileType.subtype_for_new_push_ack_count_15:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_PUSH_ACK_COUNT_10116;
                        //push收敛ACK异常表
                        break;
                    case TitanProfileType.subtype_for_old_push_ack_count_16:
                        groupid = TitanReportConstants.CMT_GROUPID_OLD_PUSH_ACK_COUNT_10104;
                        //push收敛ACK异常表
                        break;
                    case TitanProfileType.subtype_for_new_gateway_ip_quality_17:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_GATEWAY_IP_QUALITY_10450;
                        // 线路质量统计表
                        break;
                    case TitanProfileType.subtype_for_old_gateway_ip_quality_18:
                        groupid = TitanReportConstants.CMT_GROUPID_OLD_GATEWAY_IP_QUALITY_10105;
                        // 线路质量统计表
                        break;
                    case TitanProfileType.subtype_for_network_speed_test_19:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_NETWORK_SPEED_TEST_10121;
                        // 网络测速表
                        break;
                    case TitanProfileType.subtype_for_new_titan_start_20:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_TITAN_START_10118;
                        break;
                    case TitanProfileType.subtype_for_new_multicast_21:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_MULTICAST_10162;//组播
                        break;
                    case TitanProfileType.subtype_for_new_longlink_retry_connect_info_monitor_22:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_LONGLINK_RECONNECT_10222;
                        break;
                    case TitanProfileType.subtype_for_new_longlink_trp_multiLinkAbstract_23:
                        groupid = TitanReportConstants.CMT_GROUPID_NEW_LONGLINK_MULTILINK_ABSTRACT_10264;
                        break;
                    case TitanProfileType.subtype_for_trplong_connect_start_24:
                        groupid = TitanReportConstants.CMT_GROUPID_LONG_CONNECT_START_10466;
                        break;
                    case TitanProfileType.subtype_for_trp_session_connect_start_25:
                        groupid = TitanReportConstants.CMT_GROUPID_SESSION_CONNECT_START_10464;
                        break;
                    case TitanProfileType.subtype_for_trp_power_profile_single_26:
                        groupid = TitanReportConstants.CMT_GROUPID_POWER_PROFILE_SINGLE_90545;
                        break;
                    case TitanProfileType.subtype_for_trp_power_profile_phase_27:
                        groupid = TitanReportConstants.CMT_GROUPID_POWER_PROFILE_PHASE_90557;
                        break;
                }
                break;
            // Main type 4 with subtype 1 takes its id from LongLinkBackGroundStatusMonitor rather
            // than from TitanReportConstants.
            case LongLinkBackGroundStatusType.main_type_4:
                if (subType == LongLinkBackGroundStatusType.subtype_longlink_back_fround_status) {
                    groupid = LongLinkBackGroundStatusMonitor.CMT_PB_GROUP_ID;
                }
                break;
        }
        return groupid;
    }

    /**
     * Main type and subtype for long-link background status; only the main type 4 case of
     * getGroupidFromTypeAndSubType resolves them.
     */
    public static final class LongLinkBackGroundStatusType {
        public static final int main_type_4 = 4;
        public static final int subtype_longlink_back_fround_status = 1;

    }

    /**
     * 异常MarMot信息
     */
    public static final class TitanMarMotErrorType {
        /**
         * Defines only a subtype value; getGroupidFromTypeAndSubType handles main types 1 to 4,
         * and none of its cases refers to this class.
         */
        public static final int marmotError = 1;
    }

    /**
     * type=3;subtype=1~27
     */
    public static final class TitanProfileType {
        /**
         * Old subtypes are the even numbers 2 to 18 and new subtypes the odd numbers 1 to 17; 19
         * to 27 have no old and new split. The declaration order differs from numeric order.
         */
        public static final int main_type_3 = 3;
        //老汇总
        public static final int subtype_for_old_connect_rate_10 = 10; //联网稳定性
        public static final int subtype_for_old_push_overview_12 = 12; //push概要
        public static final int subtype_for_old_push_error_14 = 14; //push异常
        public static final int subtype_for_old_push_ack_count_16 = 16; //push收敛ACK异常表
        public static final int subtype_for_old_gateway_ip_quality_18 = 18;//线路质量
        public static final int subtype_for_old_tcp_handshake_2 = 2;//长连接handshake
        public static final int subtype_for_old_longlink_continue_time_4 = 4;//长连续长连接连续时长
        public static final int subtype_for_old_session_handshake_6 = 6;//Session的handshake
        public static final int subtype_for_old_session_continue_time_8 = 8;//Session连续时长
        //新汇总
        public static final int subtype_for_new_tcp_handshake_1 = 1; //长连接handshake
        public static final int subtype_for_new_longlink_continue_time_3 = 3;//长连续长连接连续时长
        public static final int subtype_for_new_session_handshake_5 = 5;//Session的handshake
        public static final int subtype_for_new_session_continue_time_7 = 7;//Session连续时长
        public static final int subtype_for_new_connect_rate_9 = 9;   //联网稳定性
        public static final int subtype_for_new_push_overview_11 = 11;//push汇总
        public static final int subtype_for_new_push_error_13 = 13; //push异常
        public static final int subtype_for_new_push_ack_count_15 = 15; //push收敛ACK异常表
        public static final int subtype_for_new_gateway_ip_quality_17 = 17;//线路质量
        public static final int subtype_for_network_speed_test_19 = 19;//网络测速
        public static final int subtype_for_new_titan_start_20 = 20;//titan启动属性
        public static final int subtype_for_new_longlink_retry_connect_info_monitor_22 = 22; // 长连接重连探测统计
        public static final int subtype_for_new_longlink_trp_multiLinkAbstract_23 = 23; // 多链接统计摘要。
        public static final int subtype_for_new_multicast_21 = 21; // 组播
        //统计网络链路质量，收敛Titan TCP、TLS、HTTPS等证书相关的建链错误，耗时以及失败率
        public static final int subtype_for_trplong_connect_start_24 = 24; //  长连接
        public static final int subtype_for_trp_session_connect_start_25 = 25;//短连接建连阶段
        public static final int subtype_for_trp_power_profile_single_26 = 26;//power:单点
        public static final int subtype_for_trp_power_profile_phase_27 = 27;//power:阶段
    }

    /**
     * TITAN错误信息
     * type:1,subType:1
     */
    public static final class TitanError {
        /**
         * This type and subtype pair resolves to CMT_PB_GROUPID_ON_TITAN_ERROR, 10084.
         */
        public static final int main_type_1 = 1;
        public static final int subtype_for_titan_error_1 = 1;//titan错误统计
    }

    /**
     * Titan任务质量完成统计信息
     * type:2,subType:1-4
     */
    public static final class TitanTaskType {
        /**
         * These are the values convertTitanTasksubType returns; main type 2 resolves them to
         * 10120, 10119, 10108 and 10107 in subtype order.
         */
        public static final int main_type_2 = 2;
        public static final int subtype_new_inner_titan_task_1 = 1;//titan新任务内部质量完成度
        public static final int subtype_new_titan_task_2 = 2;//titan新任务质量完成度
        public static final int subtype_old_inner_titan_task_3 = 3;//titan内部老任务完成质量
        public static final int subtype_old_titan_task_4 = 4;//titan老任务完成质量
    }
}
