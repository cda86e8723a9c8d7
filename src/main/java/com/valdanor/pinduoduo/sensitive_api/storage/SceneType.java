package com.valdanor.pinduoduo.sensitive_api.storage;

/**
 * A business scene with a storage folder of its own, under the app's cache or files folder.
 */
public enum SceneType {
    BASIC_SUPPORT("basic_support"),
    CMT("cmt"),
    VITA("vita");

    /**
     * Kept apart from the constant name, so renaming a constant keeps its folder.
     */
    private final String dir;

    SceneType(String dir) {
        this.dir = dir;
    }

    /** The folder name of this scene. */
    public String getDir() {
        return dir;
    }
}
