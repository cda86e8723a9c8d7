package com.valdanor.pinduoduo.arch.vita.module;

import android.text.TextUtils;

import com.valdanor.pinduoduo.arch.vita.function.VersionBlockHelper;

/**
 * Decides whether a component version may be used: it must be named and not blocked.
 */
public class VersionControl {

    public boolean isValid(String compId, String version) {
        // A missing id or version is invalid without consulting the block list.
        if (TextUtils.isEmpty(compId) || TextUtils.isEmpty(version)) {
            return false;
        }
        return !VersionBlockHelper.get().isBlock(compId, version);
    }
}
