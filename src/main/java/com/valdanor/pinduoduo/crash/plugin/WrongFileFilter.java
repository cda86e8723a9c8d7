package com.valdanor.pinduoduo.crash.plugin;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the reports of caught exceptions ("&lt;time&gt;.pddwrong") that still wait for upload.
 */
public class WrongFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // The suffix match is case-sensitive and ignores dir, so ".PDDWRONG" is rejected; a null
        // name is rejected too.
        return name != null && name.endsWith(".pddwrong");
    }
}
