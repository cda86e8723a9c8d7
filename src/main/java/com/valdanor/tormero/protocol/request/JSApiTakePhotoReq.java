/*
 * Carries the options for taking a photo: crop settings, a size limit, a size type and an optional
 * upload config. Unlike the choose-image request it has no count or mode. Its own crop and
 * dimension types mirror those of the choose-image request, and the upload config field borrows
 * that request's UploadConfig type. Fields are set by setters with no validation.
 */
package com.valdanor.tormero.protocol.request;

import androidx.annotation.Nullable;

public class JSApiTakePhotoReq {

    private JSApiTakePhotoReqCrop crop; //裁剪相关配置
    /**
     * Boxed Long; null means no limit was given, so check before unboxing.
     */
    private Long maxSize; //原图最大大小
    private String sizeType; //所选图片的尺寸类型
    
    /**
     * Typed as JSApiChooseImageReq.UploadConfig, so it also carries video bucket and video flags;
     * the nested UploadConfig declared below is a separate type with only three fields.
     */
    @Nullable
    private JSApiChooseImageReq.UploadConfig uploadConfig; //上传配置，可能为空

    public JSApiTakePhotoReqCrop getCrop() {
        return crop;
    }

    public Long getMaxSize() {
        return maxSize;
    }

    public String getSizeType() {
        return sizeType;
    }

    /**
     * Callers must check for null before reading the upload settings.
     */
    @Nullable
    public JSApiChooseImageReq.UploadConfig getUploadConfig() {
        return this.uploadConfig;
    }

    public void setCrop(JSApiTakePhotoReqCrop crop) {
        this.crop = crop;
    }

    public void setMaxSize(Long maxSize) {
        this.maxSize = maxSize;
    }

    public void setSizeType(String sizeType) {
        this.sizeType = sizeType;
    }

    public void setUploadConfig(JSApiChooseImageReq.UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    /**
     * Crop settings with a mode string, a Float ratio and an optional fixed size, all null until
     * set.
     */
    public static class JSApiTakePhotoReqCrop{
        private JSApiTakePhotoReqCropDimension dimension;
        private String mode;
        private Float ratio;

        public JSApiTakePhotoReqCropDimension getDimension() {
            return dimension;
        }

        public String getMode() {
            return mode;
        }

        public Float getRatio() {
            return ratio;
        }

        public void setDimension(JSApiTakePhotoReqCropDimension dimension) {
            this.dimension = dimension;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setRatio(Float ratio) {
            this.ratio = ratio;
        }

        /**
         * Joins parts without separators; mode "center" with ratio 1.0 and no dimension prints
         * JSApiTakePhotoReqCrop({mode:centerratio:1.0dimension:null}).
         */
        @Override
        public String toString() {
            return new StringBuilder("JSApiTakePhotoReqCrop({").append("mode:").append(mode)
                    .append("ratio:").append(ratio)
                    .append("dimension:").append(dimension)
                    .append("})")
                    .toString();
        }
    }

    /**
     * Crop target size with Long width and height, null until set.
     */
    public static class JSApiTakePhotoReqCropDimension{
        private Long height;
        private Long width;

        public Long getHeight() {
            return height;
        }

        public Long getWidth() {
            return width;
        }

        public void setHeight(Long height) {
            this.height = height;
        }

        public void setWidth(Long width) {
            this.width = width;
        }

        @Override
        public String toString() {
            return new StringBuilder("JSApiTakePhotoReqCropDimension({").append("width:").append(width)
                    .append("height:").append(height)
                    .append("})")
                    .toString();
        }
    }
    /**
     * Holds a bucket and two signing flags that default to false; it is distinct from the config
     * type used by the uploadConfig field.
     */
    public static class UploadConfig{
        private String bucket;
        private boolean signPrivate;
        private boolean cdnSign;

        public String getBucket() {
            return bucket;
        }

        public boolean isCdnSign() {
            return cdnSign;
        }

        public boolean isSignPrivate() {
            return signPrivate;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public void setCdnSign(boolean cdnSign) {
            this.cdnSign = cdnSign;
        }

        public void setSignPrivate(boolean signPrivate) {
            this.signPrivate = signPrivate;
        }

        @Override
        public String toString() {
            return "UploadConfig{" +
            "bucket='" + bucket + '\'' +
            ", signPrivate=" + signPrivate +
            ", cdnSign=" + cdnSign +
            '}';
        }
    }
}
