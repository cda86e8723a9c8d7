/*
 * Parses the "volantis.internalNo" metadata entry into a long after dropping its final character.
 * It yields -1 when the entry is missing, empty or unparseable.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import android.text.TextUtils;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.AppToolsImpl;

public final class InternalNoSupplier implements Supplier {

    public final AppToolsImpl appTools;

    public InternalNoSupplier(AppToolsImpl appTools) {
        this.appTools = appTools;
    }

    @Override
    public Object get() {
        String internalNo = appTools.metaData().getString("volantis.internalNo");
        // A missing entry gives null from getString, which TextUtils.isEmpty treats as empty.
        if (!TextUtils.isEmpty(internalNo)) {
            // For example, "10234a" parses as 10234. A one-character value leaves "", so parseLong
            // throws and the result is -1.
            try {
                // the last character is a suffix, not part of the number
                return Long.parseLong(internalNo.substring(0, internalNo.length() - 1));
            } catch (RuntimeException re) {
                // falls back to -1 below
            }
        }
        return -1L;
    }
}
