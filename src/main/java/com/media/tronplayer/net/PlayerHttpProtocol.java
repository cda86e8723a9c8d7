/*
 * Opens an HTTP GET through QuickCall for a media player, optionally limited to a byte range, and
 * hands the response body out in chunks. openConnect copies the ETag, length, type and range
 * headers into the caller's Bundle and keeps the body stream in an instance field. read and close
 * then work on that stream, so the calls go in the order openConnect, read as often as needed,
 * close. Every step is logged through the shared LoggerShell.
 */
package com.media.tronplayer.net;

import android.os.Bundle;
import android.util.Log;

import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.basekit.http.entity.HttpError;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;

import app.shell.LoggerService;
import app.shell.LoggerShell;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class PlayerHttpProtocol {
    private static final String TAG = "PlayerHttpProtocol";
    private static final String HTTP_HEADER_ETAG = "Etag";
    private static final String HTTP_HEADER_CONTENT_LENGTH = "Content-Length";
    private static final String HTTP_HEADER_MIME_TYPE = "Content-Type";
    private static final String HTTP_HEADER_CONTENT_RANGE = "Content-Range";

    /**
     * Holds the body of the most recent successful open; a later successful open replaces it
     * without closing the earlier stream.
     */
    private InputStream mInputStream;
    /**
     * Kept only so that close can log which URL it is closing.
     */
    private String mUrl;

    /**
     * ensureService runs before the service field is read; when no service is present, the message
     * is dropped and the missing implementation is reported instead.
     */
    private static void logInfo(String message) {
        LoggerShell logger = LoggerShell.getInstance();
        logger.ensureService();
        LoggerService delegate = logger.service;
        if (delegate != null) {
            delegate.i(TAG, message);
        } else {
            logger.reportMissingImpl();
        }
    }

    /**
     * Exceptions from closing are logged and not rethrown; without an opened stream there is
     * nothing to close.
     */
    public void close() {
        logInfo("httpinput close" + hashCode() + " url: " + mUrl);
        try {
            if (mInputStream != null) mInputStream.close();
        } catch (IOException e) {
            logInfo("http close Exception " + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns the HTTP status on success (for example 206 for a ranged reply), the HttpError code
     * on a failed response, -1 on any exception and 0 when no response or no error comes back.
     */
    public int openConnect(String urlstring, long offset, long endOffset, Bundle headers) {
        int errorCode = 0;

        try {
            mUrl = urlstring;
            QuickCall.RequestBuilder2 requestBuilder = QuickCall.newBuilder(urlstring);
            requestBuilder.requestBuilder.method("GET", null);
            // the SDK call policy (the builder's default)
            requestBuilder.options.policy = 1;
            // A Range header is sent only when a bound is set. Offset 100 with endOffset 0 gives
            // "bytes=100-", with endOffset 200 gives "bytes=100-200".
            if (offset > 0 || endOffset > 0) {
                StringBuilder rangeProperty = new StringBuilder("bytes=").append(offset).append("-");
                if (endOffset > 0) {
                    rangeProperty.append(endOffset);
                }
                requestBuilder.addHeader("Range", rangeProperty.toString());
            }
            logInfo("httpinput open" + hashCode() + " offset " + offset + " endOffset: " + endOffset + " url  " + urlstring);
            String userAgentString = PlayerNetManager.getInstance().getUserAgent();
            requestBuilder.addHeader("User-Agent", userAgentString);
            QuickResponse resp = new QuickCall(requestBuilder).execute(ResponseBody.class);
            if (resp != null) {
                logInfo("openConnect resp: " + resp.raw.code());
                if (resp.isSuccessful() && resp.raw != null && resp.raw.body() != null
                ) {
                    logInfo("headers: " + resp.raw.headers());
                    String etag = resp.raw.headers().get(HTTP_HEADER_ETAG);
                    // A missing header is stored as a null value under its key, so the key is
                    // still present in the Bundle.
                    headers.putString(HTTP_HEADER_ETAG, (etag == null ? null : etag));
                    // OkHttp reports -1 here when the length is unknown.
                    headers.putLong(HTTP_HEADER_CONTENT_LENGTH, resp.raw.body().contentLength());
                    String contentType = resp.raw.headers().get(HTTP_HEADER_MIME_TYPE);
                    headers.putString(HTTP_HEADER_MIME_TYPE, (contentType == null ? null : contentType));
                    String contentRange = resp.raw.headers().get(HTTP_HEADER_CONTENT_RANGE);
                    headers.putString(HTTP_HEADER_CONTENT_RANGE, (contentRange == null ? null : contentRange));
                    // The stream is set only on a successful response, so read works only after a
                    // successful open.
                    mInputStream = new BufferedInputStream(resp.raw.body().byteStream());
                    errorCode = resp.raw.code();
                } else if (resp.error != null) {
                    // The error object is cast to HttpError.
                    errorCode = ((HttpError) resp.error).getError_code();
                    logInfo("openConnect failed errorCode:" + errorCode);
                }
            } else {
                logInfo("openConnect resp is empty ");
            }

        } catch (Exception e) {
            logInfo("openConnect Exception " + Log.getStackTraceString(e));
            // This also covers a null headers Bundle, since the puts throw inside the try.
            errorCode = -1;
        }
        return errorCode;
    }

    /**
     * Passes through the stream's result, which is -1 at the end of the body; an IOException is
     * logged and gives 0.
     */
    public int read(byte[] buf, int offset, int buffSize) {
        int readcount = 0;
        try {
            readcount = mInputStream.read(buf, offset, buffSize);
        } catch (IOException e) {
            logInfo("read Exception " + Log.getStackTraceString(e));
        }

        return readcount;
    }
}
