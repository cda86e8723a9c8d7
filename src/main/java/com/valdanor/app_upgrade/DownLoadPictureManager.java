package com.valdanor.app_upgrade;

import java.io.Serializable;

/**
 * The picture shown in the upgrade dialog, downloaded ahead of time.
 */
public class DownLoadPictureManager {

    /**
     * Immutable pair of an image URL and its expected MD5, serializable so it can be stored or
     * passed as a whole.
     */
    public static class ImageInfo implements Serializable {
        public final String url;
        public final String md5;

        /**
         * Neither argument is checked; a null url or md5 is stored as it is.
         */
        public ImageInfo(String imageUrl, String md5) {
            this.url = imageUrl;
            this.md5 = md5;
        }
    }
}
