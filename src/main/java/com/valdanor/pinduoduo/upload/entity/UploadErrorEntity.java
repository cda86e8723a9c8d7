/*
 * Describes a failed upload: error code and message, HTTP response code and body, the exception, a
 * link and pre-resolved IPs. Builder starts from non-empty defaults, so even a bare build carries
 * code -1, link "not yet upload" and a placeholder exception. The constructor composes errorDetail
 * from these values into one log-ready line.
 */
package com.valdanor.pinduoduo.upload.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UploadErrorEntity {
    public int errorCode;
    public String errorMsg;
    public String errorDetail;
    public int resCode;
    public String resMsg;
    public String linkUrl;
    @Nullable
    public Exception exception;
    public HashMap<String, List<String>> preResolveIps;

    /**
     * A shared instance built from the Builder defaults; its fields are public and mutable, so a
     * change to it is seen by every user.
     */
    public static final UploadErrorEntity DEFAULT = new Builder().build();

    private UploadErrorEntity(Builder builder) {
        this.errorCode = builder.errorCode;
        this.errorMsg = builder.errorMsg;
        this.resCode = builder.resCode;
        this.resMsg = builder.resMsg;
        this.exception = builder.exception;
        CommandCommands.getExceptionCode(this.exception);
        this.linkUrl = builder.linkUrl;
        this.preResolveIps = builder.preResolveIps;
        // Parsing of the response body is wrapped in a try block, so malformed JSON is logged and
        // never stops the entity from being built.
        try {
            if (!TextUtils.isEmpty(builder.resMsg) && builder.resMsg.startsWith("{")) {
                // Parsing happens only when the body starts like a JSON object and the error code
                // is non-zero; error_code is read from a nested "result" object when present, else
                // from the top level, defaulting to 0.
                if (errorCode != 0) {
                    JSONObject obj = new JSONObject(builder.resMsg);
                    JSONObject result = obj.optJSONObject("result");
                    int resBodyDetailCode = 0;
                    if (result == null) {
                        resBodyDetailCode = obj.optInt("error_code", 0);
                    } else {
                        resBodyDetailCode = result.optInt("error_code", 0);
                    }
                }

            }
        } catch (Exception e) {
            Logger.e("Galerie.Upload.UploadErrorEntity", "resBodyDetailCode parse error");
        }
        // Trace: errorMsg "timeout", resCode 504 and an empty resMsg give "timeout,
        // {responseCode:504, exceptionCode:" followed by the exception's code and ",
        // bodyErrorMsg:}".
        this.errorDetail = new StringBuilder()
                .append(errorMsg)
                .append(", {responseCode:")
                .append(resCode)
                .append(", exceptionCode:")
                .append(CommandCommands.getExceptionCode(exception))
                .append(", bodyErrorMsg:")
                .append(resMsg)
                .append("}").toString();

    }

    public static class Builder {
        public int errorCode = -1;
        public String errorMsg = "";
        public int resCode = 0;
        public String resMsg = "";
        /**
         * A placeholder, so a built entity has a non-null exception unless setException(null) is
         * called.
         */
        public Exception exception = new Exception("default exception");
        public String linkUrl = "not yet upload";
        public HashMap<String, List<String>> preResolveIps = null;

        public Builder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder setResCode(int resCode) {
            this.resCode = resCode;
            return this;
        }

        public Builder setResMsg(String resMsg) {
            this.resMsg = resMsg;
            return this;
        }

        public Builder setException(Exception exception) {
            this.exception = exception;
            return this;
        }

        public Builder setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
            return this;
        }

        public Builder setPreResolveIps(HashMap<String, List<String>> preResolveIps) {
            this.preResolveIps = preResolveIps;
            return this;
        }

        public UploadErrorEntity build() {
            return new UploadErrorEntity(this);
        }
    }

    /**
     * Leaves every field at Java defaults (0 and null), unlike Builder, so errorDetail also stays
     * null.
     */
    public UploadErrorEntity() {
    }

    @NonNull
    public Exception getException() {
        // Never returns null: a missing exception, as after the no-arg constructor or
        // setException(null), is replaced on each call by a new placeholder that is not stored.
        if (exception == null) {
            return new Exception("recover exception");
        }
        return this.exception;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("UploadErrorEntity{errorCode=");
        builder.append(errorCode);
        builder.append(", errorMsg='");
        builder.append(errorMsg).append('\'').append(", resCode=");
        builder.append(resCode);
        builder.append('\'');
        builder.append(", resMsg=");
        builder.append(resMsg).append('\'').append(", exception=");
        builder.append(exception == null ? "" : exception.toString()).append('\'').append(", linkUrl=");
        builder.append(linkUrl).append('\'').append(", preReSolveIps='");
        builder.append(preResolveIps);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
