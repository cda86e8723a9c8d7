package com.valdanor.pinduoduo.upload.request;

import com.valdanor.pinduoduo.upload.request.part.UploadPart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable request holder; extraHeaders and formParams are final but their contents can change.
 */
public class UploadRequest {

    public String url;

    public String filePath;
    public String fileName;
    public String mimeType;

    public byte[] bytes;

    public String checksum;

    public UploadPart partConfig;

    public final HashMap<String, String> extraHeaders = new HashMap<>();
    public HashMap<String, List<String>> responseHeaders;

    public final Map<String, String> formParams = new HashMap<>();

    public String tag;

    public boolean retryable;
}
