package com.valdanor.tormero.protocol.response;

/**
 * Outcome of a video recording: the uploaded video, or an error type and message.
 */
public class JSApiVideoRecordingResp {
    /**
     * Only errorType and errMessage are public; downloadUrl and vid have setters but no getters.
     */
    public int errorType;
    public String errMessage;
    private String downloadUrl;
    private String vid;

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
