/*
 * Filename filter that accepts only names starting with "tombstone" and ending in ".anr.xcrash" or
 * ".trace.xcrash". Null or empty names are rejected.
 */
package com.valdanor.pinduoduo.anr;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public class TombstoneFilter implements FilenameFilter {
    @Override
    public boolean accept(File f, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        if (!name.startsWith("tombstone")) {
            return false;
        }

        // For example, tombstone_1.anr.xcrash passes, while tombstone_1.native.xcrash reaches the
        // false return below.
        if (name.endsWith(".anr.xcrash") || name.endsWith(".trace.xcrash")) {
            return true;
        }

        return false;
    }

}
