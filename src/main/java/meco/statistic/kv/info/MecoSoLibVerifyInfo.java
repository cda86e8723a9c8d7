package meco.statistic.kv.info;

import meco.statistic.anno.ReportEnum;
import meco.statistic.anno.ReportType;

/**
 * Report group 10141: the check of one native library of the component: result "1" valid, "2" invalid.
 */
@ReportType(ReportEnum.TAGS)
public class MecoSoLibVerifyInfo extends KVInfo {
    /**
     * One info per library checked. result is text, "1" or "2", and stays null if withResult was
     * never called.
     */
    public String libName;
    public String result;

    public MecoSoLibVerifyInfo() {
        super(10141);
    }

    public static final class MecoSoLibVerifyInfoBuilder {
        private String libName;
        private String result;

        private MecoSoLibVerifyInfoBuilder() {
        }

        public static MecoSoLibVerifyInfoBuilder aMecoSoLibVerifyInfo() {
            return new MecoSoLibVerifyInfoBuilder();
        }

        public MecoSoLibVerifyInfoBuilder withLibName(String libName) {
            this.libName = libName;
            return this;
        }

        public MecoSoLibVerifyInfoBuilder withResult(String result) {
            this.result = result;
            return this;
        }

        /**
         * Values remain in the builder after build, so reusing it for another library carries over
         * any field not set again.
         */
        public MecoSoLibVerifyInfo build() {
            MecoSoLibVerifyInfo info = new MecoSoLibVerifyInfo();
            info.libName = libName;
            info.result = result;
            return info;
        }
    }
}
