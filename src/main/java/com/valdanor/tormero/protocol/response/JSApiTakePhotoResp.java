package com.valdanor.tormero.protocol.response;

/**
 * Outcome of taking a photo: the URL of the uploaded image (null until the upload succeeds).
 */
public class JSApiTakePhotoResp {
    /**
     * Null until set, so an unfinished upload answers without a url.
     */
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
