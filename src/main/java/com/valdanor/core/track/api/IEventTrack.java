package com.valdanor.core.track.api;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * User-event tracking: a builder per event, filled with its fields and then tracked.
 */
public interface IEventTrack {
    /**
     * A Fragment is not a Context, so the two overloads never clash.
     */
    Builder with(Context context);

    Builder with(Fragment fragment);

    /** What the user did; the app names no operation of its own. */
    enum Op {
    }

    /** Collects the fields of one event. */
    interface Builder<T> {
        Map<String, String> getEventMap();

        /** Sends the event; returns its fields. */
        Map<String, String> track();

        /**
         * Every append returns the raw Builder, so a chain of calls loses the type argument.
         */
        Builder append(String key, int value);

        Builder append(String key, Object value);

        Builder append(String key, String value);

        Builder append(String key, boolean value);

        Builder appendIf(boolean condition, String key, String value);

        Builder appendSafely(String key, Object value);

        Builder appendSafely(String key, String value);

        Builder appendTrans(Object first, Object second, Object third);

        Builder appendTrans(String key, Object value);

        Builder click();

        Builder idx(int index);

        Builder impr();

        Builder leftSlide();

        Builder listId(String listId);

        Builder mainSection();

        /**
         * Op has no constants, so the only value this can take is null.
         */
        Builder op(Op op);

        Builder pageElSn(int elSn);

        Builder pageElement(String element);

        Builder pageSection(String section);

        Builder pddId();

        Builder realTime();

        Builder rightSlide();

        Builder subOp(String subOp);
    }
}
