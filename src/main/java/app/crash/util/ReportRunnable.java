/*
 * Sends one report on whatever thread runs it. It first uploads the timestamp and the three maps
 * through PapmUtils, then packs the same values into a CustomReportParams and submits it to the
 * PMM tracker. Any throwable is logged rather than rethrown, so a failed report never reaches the
 * runner's thread.
 */
package app.crash.util;

import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;

import app.obtedor.util.PapmUtils;
import report.params.CustomReportParams;

import java.util.Map;

public class ReportRunnable implements Runnable
{
    public final long timestamp;
    public final Map params;
    public final Map extras;
    public final Map headers;
    @Override
    public void run()
    {
        try
        {
            // Both steps share one try, so if this upload throws, the tracker submission is
            // skipped.
            PapmUtils.uploadThunderData(timestamp, params, extras, headers);

            CustomReportParams.Builder builder = new CustomReportParams.Builder();
            // The timestamp doubles as the report id.
            builder.id = timestamp;
            builder.tags = params;
            builder.extras = extras;
            // The headers map is sent as the report's float fields.
            builder.floatFields = headers;
            CustomReportParams tag = builder.build();

            ITracker.PMMReport().submit(tag);

        } catch (Throwable ex)
        {
            Logger.w("PDDCrashHandler", "report error", ex);
        }
    }
    public ReportRunnable(DeviceInfoProvider deviceInfoProvider, long timestamp, Map params, Map extras, Map headers)
    {
        this.timestamp = timestamp;
        this.params = params;
        this.extras = extras;
        this.headers = headers;
    }

}
