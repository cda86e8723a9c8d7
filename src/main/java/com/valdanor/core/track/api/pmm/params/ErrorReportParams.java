package com.valdanor.core.track.api.pmm.params;

import com.valdanor.core.track.api.pmm.PMMReportType;

import java.util.HashMap;
import java.util.Map;

import report.params.ReportParams;

/**
 * An error report: the module is its id, the error code and message travel as tags with the
 * payload, and the extras as extras.
 */
public class ErrorReportParams extends ReportParams {

    public ErrorReportParams(Builder builder) {
        // The module goes out as its decimal string, e.g. 7 becomes "7". Tags and extras are fresh
        // maps built here, so later changes to the builder do not reach a built report.
        super(builder.reportType, String.valueOf(builder.module), builder.tags(), builder.extras(),
                null, null, false, false, false);
    }

    public static class Builder {
        public PMMReportType reportType = PMMReportType.CUSTOM_ERROR_REPORT;
        public int module;
        public int errorCode;
        public String errorMsg;
        /** A code of the caller's own, sent beside the error code when set. */
        public String customCode;
        /** The tags of the report, under both names callers fill them by. */
        public final Map<String, String> payload = new HashMap<>();
        /**
         * The same map as payload, so a put through either name lands in both.
         */
        public final Map<String, String> params = payload;
        /** The extras of the report; each name callers set them by is taken. */
        public Map<String, String> extras;
        /**
         * All three extras maps are merged. On a shared key, extraParamMap wins over extra, which
         * wins over extras.
         */
        public Map<String, String> extra;
        public Map<String, String> extraParamMap;

        public Builder setModule(int module) {
            this.module = module;
            return this;
        }

        public Builder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        Map<String, String> tags() {
            Map<String, String> tags = new HashMap<>(payload);
            // An errorCode already in payload wins over the field. An unset code is sent as "0".
            if (!tags.containsKey("errorCode")) {
                tags.put("errorCode", String.valueOf(errorCode));
            }
            // A payload errorMsg also wins over the field, and a null field adds nothing.
            if (errorMsg != null && !tags.containsKey("errorMsg")) {
                tags.put("errorMsg", errorMsg);
            }
            // Unlike the two tags above, the field overwrites any customCode already in payload.
            if (customCode != null) {
                tags.put("customCode", customCode);
            }
            return tags;
        }

        Map<String, String> extras() {
            Map<String, String> all = new HashMap<>();
            // The order of this array decides which map wins on a shared key.
            for (Map<String, String> map : new Map[]{extras, extra, extraParamMap}) {
                if (map != null) {
                    all.putAll(map);
                }
            }
            return all;
        }

        public ErrorReportParams build() {
            return new ErrorReportParams(this);
        }
    }
}
