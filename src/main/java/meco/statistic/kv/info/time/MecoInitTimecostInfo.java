package meco.statistic.kv.info.time;

import meco.statistic.kv.info.KVInfo;
import meco.statistic.anno.ReportEnum;
import meco.statistic.anno.ReportType;

/**
 * Report group 10145: milliseconds the core init took.
 */
@ReportType(ReportEnum.FIELDS)
public class MecoInitTimecostInfo extends KVInfo {
    /**
     * Milliseconds; 0 when withTimecost was never called.
     */
    public long timecost;

    public MecoInitTimecostInfo() {
        super(10145);
    }

    public static final class MecoInitTimecostInfoBuilder {
        private long timecost;

        private MecoInitTimecostInfoBuilder() {
        }

        public static MecoInitTimecostInfoBuilder aMecoInitTimecostInfo() {
            return new MecoInitTimecostInfoBuilder();
        }

        public MecoInitTimecostInfoBuilder withTimecost(long timecost) {
            this.timecost = timecost;
            return this;
        }

        /**
         * Each build gives a new info holding the builder's current value, which stays for later
         * builds.
         */
        public MecoInitTimecostInfo build() {
            MecoInitTimecostInfo info = new MecoInitTimecostInfo();
            info.timecost = timecost;
            return info;
        }
    }
}
