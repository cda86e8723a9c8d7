package com.valdanor.pinduoduo.crash.plugin;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the crash reports that CrashProcessor saved ("java_&lt;time&gt;.pddcrash",
 * "native_&lt;time&gt;.pddcrash") and that still wait for upload.
 */
public class CrashFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // Only the suffix is checked, so any name ending in ".pddcrash" passes; dir plays no part.
        return name != null && name.endsWith(".pddcrash");
    }
}
