/*
 * Two-value enum naming the HTTP request methods, GET and POST.
 */
package com.valdanor.pdd_av_foundation.pdd_media_core_api;

public enum IHttpTool$HttpMethod {
        GET, POST
    }
