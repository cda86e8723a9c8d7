/*
 * ConfigValue specialised for LocalConfigVer, with a shared default built from two "0" fields.
 */
package com.valdanor.pinduoduo.apollo.value;

import com.valdanor.pinduoduo.arch.config.bean.LocalConfigVer;

public class LocalConfigVerValue extends ConfigValue<LocalConfigVer> {

    /**
     * A single shared instance, so changes to its value or flag are seen by everyone holding
     * DEFAULT.
     */
    public static final LocalConfigVerValue DEFAULT = new LocalConfigVerValue(new LocalConfigVer("0", "0"));

    public LocalConfigVerValue(LocalConfigVer value) {
        super(value);
    }

}
