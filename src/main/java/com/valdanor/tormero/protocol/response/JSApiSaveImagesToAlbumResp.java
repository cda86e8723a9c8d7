package com.valdanor.tormero.protocol.response;

/**
 * Outcome of saving images: one of the codes below, or 3 when there is no page to save from.
 */
public class JSApiSaveImagesToAlbumResp {
    /**
     * The codes below run from 0 to 2; the no-page code 3 has no constant.
     */
    public static final int SUCCESS = 0;
    public static final int DOWNLOAD_FAILED = 1;
    public static final int PERMISSION_FAILED = 2;

    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
