package meco.statistic.kv.info.time;

import meco.statistic.kv.info.KVInfo;
import meco.statistic.anno.ReportEnum;
import meco.statistic.anno.ReportType;

/**
 * Report group 10147: milliseconds one WebView creation took.
 */
@ReportType(ReportEnum.FIELDS)
public class MecoWebViewInitTimecostInfo extends KVInfo {
    /**
     * Holds neither cold start nor webview type; those go in MecoWebViewInitInfo, group 10142. The
     * value is 0 when never set.
     */
    public long timecost;

    public MecoWebViewInitTimecostInfo() {
        super(10147);
    }

    public static final class MecoWebViewInitTimecostInfoBuilder {
        private long timecost;

        private MecoWebViewInitTimecostInfoBuilder() {
        }

        public static MecoWebViewInitTimecostInfoBuilder aMecoWebViewInitTimecostInfo() {
            return new MecoWebViewInitTimecostInfoBuilder();
        }

        public MecoWebViewInitTimecostInfoBuilder withTimecost(long timecost) {
            this.timecost = timecost;
            return this;
        }

        public MecoWebViewInitTimecostInfo build() {
            MecoWebViewInitTimecostInfo info = new MecoWebViewInitTimecostInfo();
            info.timecost = timecost;
            return info;
        }
    }
}
