package com.valdanor.pinduoduo.arch.vita;

/**
 * Whether the app is in the foreground, with listeners for changes.
 */
public interface IForeground {

    void addListener(Listener listener);

    void removeListener(Listener listener);

    boolean isForeground();

    boolean isBackground();

    void setForeground(boolean foreground);

    interface Listener {
        /**
         * Receives the new state: true when the app has just come to the foreground, false when it
         * has gone to the background.
         */
        void onForegroundChanged(boolean foreground);
    }
}
