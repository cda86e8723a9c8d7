/*
 * Parses a raw response payload into code, timestamp and body, and stores the given taskId. The
 * constructor does all parsing, the getters read the fields back, and isSuccessful judges the code
 * through CommonConstants.
 */
package com.valdanor.basiccomponent.titan;

import android.util.Pair;

import com.valdanor.basiccomponent.titan.constant.CommonConstants;
import com.valdanor.basiccomponent.titan.util.TitanUtil;

import java.io.UnsupportedEncodingException;

@Deprecated
public class HttpResponse {
    public int code;
    public long timestamp;
    public String body;
    public int taskId;

    public HttpResponse(int taskId, byte[] data) {
        String text = null;
        try {
            // Falls back to the platform default charset only if UTF-8 is reported unsupported.
            text = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            text = new String(data);
        }
        int len = text.indexOf(',');
        Pair<Integer, Long> result = TitanUtil.extractResponseWithCodeAndTimestamp(text);
        code = result.first;
        timestamp = result.second;
        // The body is everything after the first comma, so "x,abc" gives "abc". With no comma,
        // indexOf returns -1, substring(0) runs, and the body is the whole text.
        body = text.substring(len + 1);
        this.taskId = taskId;
    }

    public int getCode() {
        return code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getBody() {
        return body;
    }

    public int getTaskId() {
        return taskId;
    }

    public boolean isSuccessful() {
        return CommonConstants.isResultCodeOk(code, true);
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "code=" + code +
                ", timestamp=" + timestamp +
                ", body='" + body + '\'' +
                '}';
    }

    /**
     * The only setter; overriding the parsed code also changes what isSuccessful reports.
     */
    public void setCode(int code) {
        this.code = code;
    }
}
