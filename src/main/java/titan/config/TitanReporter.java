/*
 * Receives Titan scene and error reports and discards them: both callbacks have empty bodies, so
 * nothing is recorded or forwarded.
 */
package titan.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.ITitanReporter;

import java.util.Map;

public class TitanReporter implements ITitanReporter {
    @Override
    public void titanSceneReport(int eventId, int eventOpType, Map<String, String> mapString, Map<String, String> mapZAString, Map<String, Float> mapFloat, Map<String, Long> mapInteger) {


    }

    @Override
    public void errorReport(int sceneId, int errorCode, @NonNull String log, @Nullable Map<String, String> mapString) {

    }
}
