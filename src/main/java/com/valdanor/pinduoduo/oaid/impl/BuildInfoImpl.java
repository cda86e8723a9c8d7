/*
 * Reports a non-debug build, so paths gated on isDEBUG stay off.
 */
package com.valdanor.pinduoduo.oaid.impl;

import com.valdanor.pinduoduo.oaid.interfaces.IAppBuildInfo;

public class BuildInfoImpl implements IAppBuildInfo {
    public BuildInfoImpl() {
    }

    @Override
    public boolean isDEBUG() {
        return false;
    }
}
