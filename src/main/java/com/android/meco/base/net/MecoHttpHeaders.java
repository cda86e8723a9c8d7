/*
 * Defines the header name x-meco-response-source and an enum of its two allowed string values,
 * local and network, which getValue exposes.
 */
package com.android.meco.base.net;

public class MecoHttpHeaders {
    public static final String SHOULD_INTERCEPT_REQUEST_RESPONSE_SOURCE = "x-meco-response-source";

    public enum ResponseSourceValue {
        LOCAL("local"),
        NETWORK("network");

        private String value;

        ResponseSourceValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
