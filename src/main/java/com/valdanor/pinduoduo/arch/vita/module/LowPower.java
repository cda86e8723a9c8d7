package com.valdanor.pinduoduo.arch.vita.module;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the app runs in low-power mode; listeners hear each change.
 */
public class LowPower {

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private volatile boolean lowPower;

    public boolean isLowPower() {
        return lowPower;
    }

    public void setAppLowPower(boolean lowPower) {
        // Setting the same value again does nothing, so listeners hear real changes only.
        if (this.lowPower == lowPower) {
            return;
        }
        this.lowPower = lowPower;
        // The copy-on-write list lets a listener be added while this loop runs; that listener
        // misses this change.
        for (Listener listener : listeners) {
            listener.onLowPowerChange(lowPower);
        }
    }

    public void addListener(Listener listener) {
        // A null listener, or one already present, is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public interface Listener {
        void onLowPowerChange(boolean lowPower);
    }
}
