/*
 * Carries the options for picking media: crop settings, count and size limits, a selection mode, a
 * size type and an optional upload config. The nested crop and dimension types form a tree under
 * the crop field, and UploadConfig is also reused by the take-photo request. All fields are set
 * through setters with no validation, so readers must handle missing values themselves.
 */
package com.valdanor.tormero.protocol.request;

import androidx.annotation.Nullable;

public class JSApiChooseImageReq {

    /**
     * Selection mode values; setMode accepts any int, so a value outside 0 to 2 is stored as given
     * and left for the reader to handle.
     */
    public static final int MODE_IMAGE = 0;
    public static final int MODE_VIDEO = 1;
    public static final int MODE_BOTH = 2;

    private JSApiChooseImageReqCrop crop; //裁剪相关配置
    /**
     * Boxed Long, so an absent limit stays null instead of 0; unboxing without a check would
     * throw.
     */
    private Long maxCount; //最多可以选择的图片张数
    private Long maxSize; //原图最大大小
    /**
     * Defaults to MODE_IMAGE, so a request that never sets a mode picks images only.
     */
    private int mode = MODE_IMAGE; //选择模式：MODE_IMAGE、MODE_VIDEO 或 MODE_BOTH
    private String sizeType; //所选图片的尺寸类型
    
    private UploadConfig uploadConfig; //上传配置，可能为空

    public JSApiChooseImageReqCrop getCrop() {
        return crop;
    }

    public Long getMaxCount() {
        return maxCount;
    }

    public Long getMaxSize() {
        return maxSize;
    }

    public int getMode() {
        return mode;
    }

    public String getSizeType() {
        return sizeType;
    }

    /**
     * The upload step must check for null before reading bucket or sign flags.
     */
    @Nullable
    public UploadConfig getUploadConfig() {
        return this.uploadConfig;
    }

    public void setCrop(JSApiChooseImageReqCrop crop) {
        this.crop = crop;
    }

    public void setMaxCount(Long maxCount) {
        this.maxCount = maxCount;
    }

    public void setMaxSize(Long maxSize) {
        this.maxSize = maxSize;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSizeType(String sizeType) {
        this.sizeType = sizeType;
    }

    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }
    
    /**
     * Crop settings: a mode string, a Float ratio and an optional fixed dimension, each null until
     * set.
     */
    public static class JSApiChooseImageReqCrop{
        private JSApiChooseImageReqCropDimension dimension;
        private String mode;
        private Float ratio;

        public JSApiChooseImageReqCropDimension getDimension() {
            return dimension;
        }

        public String getMode() {
            return mode;
        }

        public Float getRatio() {
            return ratio;
        }

        public void setDimension(JSApiChooseImageReqCropDimension dimension) {
            this.dimension = dimension;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setRatio(Float ratio) {
            this.ratio = ratio;
        }

        /**
         * Appends parts without separators; mode "center", ratio 1.0 and a 100 by 200 dimension
         * print as
         * JSApiChooseImageReqCrop({mode:centerratio:1.0dimension:JSApiChooseImageReqCropDimension({width:100height:200})}).
         */
        @Override
        public String toString() {
            return new StringBuilder("JSApiChooseImageReqCrop({").append("mode:").append(mode)
                    .append("ratio:").append(ratio)
                    .append("dimension:").append(dimension)
                    .append("})")
                    .toString();
        }
    }

    /**
     * Target crop size in Long width and height, both null until set.
     */
    public static class JSApiChooseImageReqCropDimension{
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
            return new StringBuilder("JSApiChooseImageReqCropDimension({").append("width:").append(width)
                    .append("height:").append(height)
                    .append("})")
                    .toString();
        }
    }
    /**
     * Upload settings shared by this request and the take-photo request, with separate bucket and
     * CDN signing options for videos.
     */
    public static class UploadConfig{
        private String bucket;
        /**
         * Primitive flags, so an unset flag reads as false rather than null.
         */
        private boolean signPrivate;
        private boolean cdnSign;
        /**
         * Video-specific bucket and signing flag, read alongside uploadVideoAsVideo, which also
         * defaults to false.
         */
        private String videoBucket;
        private boolean videoCdnSign;
        private boolean uploadVideoAsVideo;

        public String getBucket() {
            return bucket;
        }

        public String getVideoBucket() {
            return videoBucket;
        }

        public boolean isCdnSign() {
            return cdnSign;
        }

        public boolean isSignPrivate() {
            return signPrivate;
        }

        public boolean isUploadVideoAsVideo() {
            return uploadVideoAsVideo;
        }

        public boolean isVideoCdnSign() {
            return videoCdnSign;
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

        public void setUploadVideoAsVideo(boolean uploadVideoAsVideo) {
            this.uploadVideoAsVideo = uploadVideoAsVideo;
        }

        public void setVideoBucket(String videoBucket) {
            this.videoBucket = videoBucket;
        }

        public void setVideoCdnSign(boolean videoCdnSign) {
            this.videoCdnSign = videoCdnSign;
        }

        @Override
        public String toString() {
            return "UploadConfig{" +
            "bucket='" + bucket + '\'' +
            ", signPrivate=" + signPrivate +
            ", cdnSign=" + cdnSign +
            ", videoBucket='" + videoBucket + '\'' +
            ", videoCdnSign=" + videoCdnSign +
            '}';
        }
    }
}
