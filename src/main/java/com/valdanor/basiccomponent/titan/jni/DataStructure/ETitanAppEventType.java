package com.valdanor.basiccomponent.titan.jni.DataStructure;

/**
 * The app events reported to the native long link, with the id native code gets for each.
 */
public enum ETitanAppEventType {
    /**
     * Native code gets these ints, so the values must not change. Reordering the constants does
     * not matter.
     */
    kAppEventInvoke(1),
    kAppEventFloatWindow(2);

    private final int value;

    ETitanAppEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
