package com.valdanor.pinduoduo.common.upload.constants;

/**
 *
 * 特殊的图片上传type
 */
public enum UploadFileConstant$SpecificImageUploadType {
    /**
     * 用户头像上传
     */
    AVA_TAR_IMAGE("");

    private String specificImageUploadType;
    UploadFileConstant$SpecificImageUploadType(String specificImageUploadType) {
        this.specificImageUploadType = specificImageUploadType;
    }
}
