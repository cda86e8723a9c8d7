package com.valdanor.pinduoduo.common.upload.constants;

/**
 * 图片上传的操作类型，mogr方式 or 非mogr方式(原图)
 */
public enum UploadFileConstant$ImageOperationType {
    /**
     * 基础上传，不带图片处理参数
     */
    BASE_TYPE("base_type"),

    /**
     * 带图片处理参数(mogr)
     */
    MOGR_TYPE("mogr_type"),

    ;

    private String imageOperationType;

    UploadFileConstant$ImageOperationType(String imageOperationType) {
        this.imageOperationType = imageOperationType;
    }

    public String getImageOperationType() {
        return imageOperationType;
    }
}
