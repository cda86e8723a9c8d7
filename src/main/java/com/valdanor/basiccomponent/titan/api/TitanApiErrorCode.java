/*
 * Lists the integer codes exchanged with the long-link API layer: small values match server or
 * HTTP results, and 9xxxx values are local pre-check or service errors. The static predicates
 * compare a raw int against single entries, and TitanApiCall uses them to choose retry, big-body
 * and fast-reject handling.
 */
package com.valdanor.basiccomponent.titan.api;

public enum  TitanApiErrorCode {
    TITAN_SUCCESS(0),
    TITAN_HTTP_STATUS_CODE_200(200),
    TITAN_HTTP_STATUS_CODE_302(302),
    TITAN_GLB_RESP_ERROR(752),
    TITAN_FAST_REJECT_BY_SERVER(810),
    TITAN_CANNOT_RETRY_USE_LONGLINK(813),

    TTIAN_DISABLE_BY_LOCAL(90001),
    TITAN_DISABLE_BY_SERVER(90002),
    TITAN_UNSUPPORT_HOST(90003), // 不支持 域名
    TITAN_NOT_CONNECTED(90004),
    TITAN_NOT_FOUND_API(90005),
    TITAN_FAILED_TOO_MUCH_ON_THIS_API(90006),
    TITAN_INVALID_URL(90007),
    TITAN_API_HIT_BLACKLIST(90008), // api黑名单
    TITAN_API_NEED_AUTH(90009),
    TITAN_API_ABKEY_MISMATCH(90010),
    TITAN_API_APP_VERSION_MISTMATCH(90011),

    TITAN_UNRECONGNIZED_EXCEPTION(90100),
    TITAN_INVALID_REQ_PARAM(90101),
    TITAN_SERVICE_NOT_READY(90102),
    TITAN_SERVICE_REMOTE_EXCEPTION(90103),
    TITAN_API_DEBUG_DISABLE(90104),
    TITAN_API_TITAN_HAS_NOT_INIT(90105),
    TITAN_API_TITAN_ANR_TIMEOUT(90106),
    TITAN_API_BIG_BODY(90107),// api 大包
    TITAN_API_HIT_FAST_REJECT(90810),// api 在 fast reject 列表
    TITAN_INTERNAL_EXCEPTION(91000),
    ;

    /**
     * Raw code compared by the predicates and returned by getValue.
     */
    private int value;

    private TitanApiErrorCode(int errorCode) {
        this.value = errorCode;
    }

    public int getValue() {
        return value;
    }

    /**
     * True for every code except 752 and 813; for example, 0 and 90004 both give true.
     */
    public static boolean errorCodeCanRetry(int errorCode) {
        return (!(errorCode == TITAN_GLB_RESP_ERROR.getValue() || errorCode == TITAN_CANNOT_RETRY_USE_LONGLINK.getValue()));
    }

    /**
     * code: 90107
     * 发现 api 是大包
     */
    public static boolean isBigBodyErrorCode(int errorCode) {
        return (errorCode == TITAN_API_BIG_BODY.getValue());
    }

    /**
     * code: 810
     * 快速失败，外部需要将api加入黑名单中
     */
    public static boolean isFastRejectErrorCode(int errorCode) {
        return (errorCode == TITAN_FAST_REJECT_BY_SERVER.getValue());
    }

    /**
     * code: 302
     * 重定向
     */
    public static boolean isRedirectErrorCode(int errorCode) {
        // Compares against the HTTP status code, not against a Titan error code.
        return (errorCode == TITAN_HTTP_STATUS_CODE_302.getValue());
    }
}
