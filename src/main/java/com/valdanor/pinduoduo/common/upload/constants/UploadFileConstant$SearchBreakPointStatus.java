package com.valdanor.pinduoduo.common.upload.constants;

/**
 * 断点查询的返回状态
 */
public enum UploadFileConstant$SearchBreakPointStatus {

    /**
     * 本地文件md5校验失败
     */
    MD5_FAIL("md5_fail"),

    /**
     * 表示该MD5已在使用中
     */
    MD5_IN_USE("md5_in_use"),

    /**
     * 没有匹配的记录
     */
    NONE_MATCH("none_match"),

    /**
     * 文件大小冲突
     */
    SIZE_CONFLICT("size_conflict"),

    /**
     * 最后修改时间冲突
     */
    MODIFY_CONFLICT("modify_conflict"),

    /**
     * 签名时间已过期
     */
    SIGN_TIME_OVER("sign_time_over"),

    /**
     * 成功
     */
    SUCCESS("success")
    ;
    private String checkBreakPointStatus;

    UploadFileConstant$SearchBreakPointStatus(String status){
        this.checkBreakPointStatus = status;
    }

    public String getStrValue() {
        return checkBreakPointStatus;
    }
}
