/*
 * Pairs a string value with an integer code and an expiry time fixed at creation. Example: built
 * at time T, expiryTime is T + 86,400,000 ms, one day later.
 */
package com.valdanor.pinduoduo.identifier.value;

import app.util.StringHelper;

public class ValueData {
    public String value = null;
    public int code;
    public long expiryTime = System.currentTimeMillis() + 86400000L;

    public ValueData(String value, int code) {
        // The value argument is stored along with the code.
        this.value = value;
        this.code = code;
    }

    @Override
    public String toString() {
        // The expiry time appears in the text under the label "expired".
        StringBuilder builder = StringHelper.builderFrom("ValueData{value='");
        StringHelper.appendChar(builder, this.value, '\'', ", code=");
        return StringHelper.appendLongChar(builder.append(this.code).append(", expired="), this.expiryTime, '}');
    }
}
