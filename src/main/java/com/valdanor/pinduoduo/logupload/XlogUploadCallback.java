package com.valdanor.pinduoduo.logupload;

import java.util.Map;

/**
 * Told how one log upload request goes: when its files start, how many bytes of all its files are
 * sent, and at the end which files were uploaded (file name to address) and which failed (file
 * name to reason).
 */
public interface XlogUploadCallback {

    void onStart();

    /**
     * Both values cover all files of the request together, not the file being sent now.
     */
    void onProgress(long current, long total);

    void onFinish(boolean success, Map<String, String> sucFileDownLoadUrls, Map<String, String> failFileErrorMsgs);
}
