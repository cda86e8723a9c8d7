package meco.statistic.kv.info.time;

import meco.statistic.kv.info.KVInfo;
import meco.statistic.anno.ReportEnum;
import meco.statistic.anno.ReportType;

/**
 * Report group 10146: milliseconds the check of one native library took.
 */
@ReportType(ReportEnum.FIELDS)
public class MecoSoLibVerifyTimecostInfo extends KVInfo {
    /**
     * Holds no library name, unlike MecoSoLibVerifyInfo, so this time alone does not say which
     * library it belongs to.
     */
    public long timecost;

    public MecoSoLibVerifyTimecostInfo() {
        super(10146);
    }

    public static final class MecoSoLibVerifyTimecostInfoBuilder {
        private long timecost;

        private MecoSoLibVerifyTimecostInfoBuilder() {
        }

        public static MecoSoLibVerifyTimecostInfoBuilder aMecoSoLibVerifyTimecostInfo() {
            return new MecoSoLibVerifyTimecostInfoBuilder();
        }

        public MecoSoLibVerifyTimecostInfoBuilder withTimecost(long timecost) {
            this.timecost = timecost;
            return this;
        }

        /**
         * A reported 0 means either never set or a check that took no time.
         */
        public MecoSoLibVerifyTimecostInfo build() {
            MecoSoLibVerifyTimecostInfo info = new MecoSoLibVerifyTimecostInfo();
            info.timecost = timecost;
            return info;
        }
    }
}
