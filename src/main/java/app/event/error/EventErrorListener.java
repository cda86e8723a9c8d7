/*
 * Receives event-reporting errors and only logs the code and the parameter map at error level.
 */
package app.event.error;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.event.report.ReportDelegate;

import java.util.Map;

public class EventErrorListener implements ReportDelegate {

    @Override
    public void report(int errorCode, Map<String, String> params) {
        // Calling toString here throws NullPointerException if params is null.
        Logger.e("Event.DdjbEventErrorDelegate", "onReceiveError errorCode=%d, msg=%s",
                errorCode, params.toString());
    }
}
