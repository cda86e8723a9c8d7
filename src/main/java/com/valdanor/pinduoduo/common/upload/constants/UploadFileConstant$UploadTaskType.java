package com.valdanor.pinduoduo.common.upload.constants;

/**
 * 上传的任务类型
 */
public enum  UploadFileConstant$UploadTaskType {
    /**
     * 文件类型
     */
    FILE_UPLOAD("file_upload"),
    /**
     * 图片类型
     */
    IMAGE_UPLOAD("image_upload"),
    /**
     * 视频类型
     */
    VIDEO_UPLOAD("video_upload"),
    /**
     * 视频加速类型
     */
    VIDEO_PIPELINE_UPLOAD("video_pipeline_upload"),
    ;
    private String uploadTaskType;

    UploadFileConstant$UploadTaskType(String uploadTaskType) {
        this.uploadTaskType = uploadTaskType;
    }

    public String getStrValue() {
        return uploadTaskType;
    }
}
