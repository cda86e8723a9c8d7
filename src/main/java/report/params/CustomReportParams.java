/*
 * Builds a CUSTOM_REPORT ReportParams from a mutable Builder: the numeric id becomes its decimal
 * string, the long and float maps are wrapped into single-element lists, and all three flags are
 * false.
 */
package report.params;

import com.valdanor.core.track.api.pmm.PMMReportType;

import java.util.Map;

public class CustomReportParams extends ReportParams {

    public CustomReportParams(Builder builder) {

        super(PMMReportType.CUSTOM_REPORT, String.valueOf(builder.id), builder.tags, builder.extras, wrapValues(builder.longFields), wrapValues(builder.floatFields), false, false,false);
        maxSize = 10000;
    }


    public static class Builder {
        public long id;
        public Map<String, String> tags;
        public Map<String, String> extras;
        public Map<String, Float> floatFields;
        public Map<String, Long> longFields;

        public CustomReportParams build() {
            return new CustomReportParams(this);
        }
    }

}
