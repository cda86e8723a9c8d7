/*
 * Exposes an endpoint string and a map of string headers.
 */
package com.valdanor.pinduoduo.galerie.upload.api;

import java.util.Map;

public interface UploadConfigSource {
    String getEndpoint();

    Map<String, String> getHeaders();
}
