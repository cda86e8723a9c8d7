/*
 * Treats the app as always in the foreground: listener registration and setForeground are ignored,
 * so the state never changes.
 */
package com.valdanor.pinduoduo.arch.vita.dummy;

import com.valdanor.pinduoduo.arch.vita.IForeground;
import com.valdanor.pinduoduo.vita.task.ForegroundKt;

public class DummyForeground implements IForeground {
    @Override
    public void addListener(Listener listener) {

    }

    @Override
    public void removeListener(Listener listener) {

    }

    @Override
    public boolean isForeground() {
        return true;
    }

    @Override
    public boolean isBackground() {
        // Delegates to the shared Kotlin helper instead of returning a constant.
        return ForegroundKt.isBackground(this);
    }

    @Override
    public void setForeground(boolean foreground) {

    }
}
