/*
 * Accepts only names starting with "tombstone" and ending with ".native.xcrash"; null or empty
 * names are rejected and the directory argument is ignored.
 */
package com.valdanor.pinduoduo.crash.plugin;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public class TombstoneFilter implements FilenameFilter {
    @Override // java.io.FilenameFilter
    public boolean accept(File file, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.startsWith("tombstone") && name.endsWith(".native.xcrash");
    }
}
