package com.valdanor.pinduoduo.papm.anr;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the ANR reports that AnrUploader saved ("<time>.pddanr") and that still wait for upload.
 */
public class AnrFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // A null name is rejected, and the suffix match is case sensitive.
        return name != null && name.endsWith(".pddanr");
    }
}
