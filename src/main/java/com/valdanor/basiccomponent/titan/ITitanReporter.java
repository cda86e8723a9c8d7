package com.valdanor.basiccomponent.titan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import java.util.Map;

/**
 * Where Titan sends its scene and error reports; until the app sets one, they go to the log.
 */
public interface ITitanReporter {
    /**
     * Each map is passed on as given; the placeholder only prints them.
     */
    void titanSceneReport(int eventId, int eventOpType, Map<String, String> mapString, Map<String, String> mapZAString, Map<String, Float> mapFloat, Map<String, Long> mapInteger);

    /**
     * log must not be null; mapString may be.
     */
    void errorReport(int sceneId, int errorCode, @NonNull String log, @Nullable Map<String, String> mapString);

    ITitanReporter PLACEHOLDER_REPORTER = new ITitanReporter() {
        @Override
        public void titanSceneReport(int eventId, int eventOpType, Map<String, String> mapString, Map<String, String> mapZAString, Map<String, Float> mapFloat, Map<String, Long> mapInteger) {
            // Scene reports go to the log at info level, errors at error level.
            Logger.i("Titan.Reporter", "scene %d/%d: %s %s %s %s", eventId, eventOpType, mapString, mapZAString, mapFloat, mapInteger);
        }

        @Override
        public void errorReport(int sceneId, int errorCode, @NonNull String log, @Nullable Map<String, String> mapString) {
            // Nothing is sent anywhere; the report only reaches the log.
            Logger.e("Titan.Reporter", "error %d/%d: %s %s", sceneId, errorCode, log, mapString);
        }
    };
}
