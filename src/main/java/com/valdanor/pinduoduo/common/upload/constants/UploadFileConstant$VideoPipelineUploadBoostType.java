package com.valdanor.pinduoduo.common.upload.constants;

/**
 * 视频加速类型
 */
public enum  UploadFileConstant$VideoPipelineUploadBoostType {
    FMP4_UPLOAD(1),
    MP4_UPLOAD(2);

    private int uploadBoostType;

    UploadFileConstant$VideoPipelineUploadBoostType(int uploadBoostType) {
        this.uploadBoostType = uploadBoostType;
    }

    public int getValue() {
        return uploadBoostType;
    }

}
