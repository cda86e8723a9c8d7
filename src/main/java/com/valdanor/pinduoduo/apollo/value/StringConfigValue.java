/*
 * ConfigValue specialised for String, with a shared default whose value is "0".
 */
package com.valdanor.pinduoduo.apollo.value;

public class StringConfigValue extends ConfigValue<String>{

    public static final StringConfigValue DEFAULT = new StringConfigValue("0");

    public StringConfigValue(String value) {
        super(value);
    }

}
