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
    /**
     * Multipart field name of the file part ("file", "image", "part_file", ...).
     */
    public String formName;
    public String fileName;
    public String mimeType;

    public byte[] bytes;

    public String checksum;

    public UploadPart partConfig;

    public final HashMap<String, String> extraHeaders = new HashMap<>();
    /**
     * Host to IP addresses to use instead of a DNS lookup, e.g. a replacement IP on retry.
     */
    public HashMap<String, List<String>> preResolveIps;

    public final Map<String, String> formParams = new HashMap<>();

    public String tag;

    public boolean retryable;
}
