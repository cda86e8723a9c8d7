/*
 * Holds one key and value string pair, stored as given, and toString quotes each, for example
 * StPreLinkShardKeyItem{key='a', value='b'}.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;

@Keep
public class StPreLinkShardKeyItem {
    public String key;
    public String value;

    public StPreLinkShardKeyItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StPreLinkShardKeyItem{");
        sb.append("key='").append(key).append('\'');
        sb.append(", value='").append(value).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
