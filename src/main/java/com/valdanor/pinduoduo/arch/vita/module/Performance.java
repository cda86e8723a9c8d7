package com.valdanor.pinduoduo.arch.vita.module;

/**
 * Timings of the module, reported by the patrol.
 */
public class Performance {

    /**
     * Volatile, so a cost set on one thread is seen by the thread that reports it.
     */
    private volatile long sdkLaunchCost;

    public long getSdkLaunchCost() {
        return sdkLaunchCost;
    }

    public void setSdkLaunchCost(long sdkLaunchCost) {
        this.sdkLaunchCost = sdkLaunchCost;
    }
}
