/*
 * ConfigValue specialised for Long, with a shared default of 0.
 */
package com.valdanor.pinduoduo.apollo.value;

public class LongConfigValue extends ConfigValue<Long>{

    public static final LongConfigValue DEFAULT = new LongConfigValue(0L);

    public LongConfigValue(Long value) {
        super(value);
    }

}
