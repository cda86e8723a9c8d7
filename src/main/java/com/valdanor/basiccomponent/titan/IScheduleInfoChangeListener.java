package com.valdanor.basiccomponent.titan;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

/**
 * Gets the schedule config (JSON) the server sends over the long link.
 */
public interface IScheduleInfoChangeListener {
    /**
     * Only logs, so Titan can hold a listener before the app sets one.
     */
    IScheduleInfoChangeListener PLACEHOLDER_SCHEDULEINFO_CHANGE = new IScheduleInfoChangeListener() {
        @Override
        public void OnScheduleInfoChange(@Nullable String configJson) {
            // The whole config is logged at info level; null prints as "null".
            Logger.i("IScheduleInfoChangeListener", "OnScheduleInfoChange:%s", configJson);
        }
    };

    /**
     * Implementers must accept a null configJson.
     */
    void OnScheduleInfoChange(@Nullable String configJson);
}
