package com.valdanor.pinduoduo.common.upload.constants;

/**
 * Constants of file, image and video uploads.
 */
public final class UploadFileConstant {

    /**
     * Holds only the nested enums; no instances.
     */
    private UploadFileConstant() {
    }

    /**
     * 上传的任务类型
     */
    public enum UploadTaskType {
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
        /**
         * The lone semicolon ends the constants before the field.
         */
        ;
        private String uploadTaskType;

        UploadTaskType(String uploadTaskType) {
            this.uploadTaskType = uploadTaskType;
        }

        /**
         * The wire value, which is not name(): FILE_UPLOAD gives "file_upload".
         */
        public String getStrValue() {
            return uploadTaskType;
        }
    }

    /**
     * 断点查询的返回状态
     */
    public enum SearchBreakPointStatus {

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

        SearchBreakPointStatus(String status){
            this.checkBreakPointStatus = status;
        }

        /**
         * The status as a string: MD5_FAIL gives "md5_fail".
         */
        public String getStrValue() {
            return checkBreakPointStatus;
        }
    }

    /**
     * 上传路径的生效环境
     */
    public enum UploadPathEnvironment {
        /**
         * 默认环境
         */
        DEFAULT_ENVIRONMENT,
        /**
         * 包工环境
         */
        BAOGONG_ENVIRONMENT,
        /**
         * No string values here; callers go by the constants themselves or by name().
         */
        ;
    }

    /**
     * 图片上传的操作类型，mogr方式 or 非mogr方式(原图)
     */
    public enum ImageOperationType {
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

        ImageOperationType(String imageOperationType) {
            this.imageOperationType = imageOperationType;
        }

        public String getImageOperationType() {
            return imageOperationType;
        }
    }

    /**
     *
     * 特殊的图片上传type
     */
    public enum SpecificImageUploadType {
        /**
         * 用户头像上传
         */
        AVA_TAR_IMAGE("");

        private String specificImageUploadType;
        SpecificImageUploadType(String specificImageUploadType) {
            this.specificImageUploadType = specificImageUploadType;
        }
    }

    /**
     * 视频加速类型
     */
    public enum VideoPipelineUploadBoostType {
        FMP4_UPLOAD(1),
        MP4_UPLOAD(2);

        private int uploadBoostType;

        VideoPipelineUploadBoostType(int uploadBoostType) {
            this.uploadBoostType = uploadBoostType;
        }

        /**
         * FMP4_UPLOAD gives 1 and MP4_UPLOAD 2: these numbers, not the ordinals 0 and 1.
         */
        public int getValue() {
            return uploadBoostType;
        }

    }
}
