/*
 * Component input that holds a directory and an optional map of extra data. The one-argument
 * constructor leaves the map null, and release has nothing to free.
 */
package com.android.meco.base.provider;

import java.io.File;
import java.util.Map;

public class FlatMecoComponentInput implements MecoComponentInput {
    private File dir;
    private Map<String, String> compExtraData;

    public FlatMecoComponentInput(File dir) {
        this.dir = dir;
    }

    public FlatMecoComponentInput(File dir, Map<String, String> compExtraData) {
        this.dir = dir;
        this.compExtraData = compExtraData;
    }

    public Map<String, String> getCompExtraData() {
        return compExtraData;
    }

    public File getDir() {
        return dir;
    }

    @Override
    public void release() {

    }
}
