package com.valdanor.pinduoduo.arch.foundation;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Reports errors of the foundation to the tracker that start-up installs.
 */
public interface ITracker {
    IBuilder newBuilder();

    /**
     * Installs the inner tracker that the events are handed to.
     */
    ITracker setImpl(InnerTracker tracker);

    /**
     * Reports one event in a single call, with no builder; the nullable fields may be left out.
     */
    void track(int module, int errorCode, @Nullable String errorMsg, @Nullable String url,
               @Nullable String serverIp, Map<String, String> extra);

    /** The tracker that sends the events. */
    interface InnerTracker {
        void doTrack(int module, int errorCode, @Nullable String errorMsg, @Nullable String url,
                     @Nullable String serverIp, Map<String, String> extra);
    }

    /** Collects one event; fire() sends it. */
    interface IBuilder {
        IBuilder module(int module);

        IBuilder errorCode(int errorCode);

        IBuilder put(String key, String value);

        IBuilder putAll(Map<String, String> extra);

        IBuilder url(String url);

        IBuilder errorMsg(String errorMsg);

        IBuilder serverIp(String serverIp);

        /**
         * Nothing is sent until this is called.
         */
        void fire();
    }
}
