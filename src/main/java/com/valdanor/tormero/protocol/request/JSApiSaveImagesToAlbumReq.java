package com.valdanor.tormero.protocol.request;

import java.util.List;

/**
 * The images to download into the album.
 */
public class JSApiSaveImagesToAlbumReq {
    /**
     * Null unless set; an empty list names no image at all.
     */
    public List<String> imageUrls;
}
