package com.valdanor.pinduoduo.common.upload.constants;

/**
 * 上传路径的生效环境
 */
public enum  UploadFileConstant$UploadPathEnvironment {
    /**
     * 默认环境
     */
    DEFAULT_ENVIRONMENT,
    /**
     * 包工环境
     */
    BAOGONG_ENVIRONMENT,
    ;
}
