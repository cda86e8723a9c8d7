package meco.statistic.kv.info;

import meco.statistic.anno.ReportEnum;
import meco.statistic.anno.ReportType;

/**
 * Report group 10139: basic facts of the loaded core and device.
 */
@ReportType(ReportEnum.TAGS)
public class MecoBasicInfo extends KVInfo {
    /**
     * Every field is a String, apiLevel included, to match this group's TAGS kind. The time groups
     * use FIELDS with long members instead.
     */
    public String cpuAbi;
    public String apiLevel;
    public String greyChannel;
    public String mecoChromiumVersion;
    public String mecoCoreVersion;
    public String mecoSdkVersion;
    public String mecoUA;

    /**
     * Sets only the group id 10139. The fields stay null until a builder or a caller fills them.
     */
    public MecoBasicInfo() {
        super(10139);
    }

    public static final class MecoBasicInfoBuilder {
        private String cpuAbi;
        private String apiLevel;
        private String greyChannel;
        private String mecoChromiumVersion;
        private String mecoCoreVersion;
        private String mecoSdkVersion;
        private String mecoUA;

        /**
         * Private, so builders come only from aMecoBasicInfo.
         */
        private MecoBasicInfoBuilder() {
        }

        public static MecoBasicInfoBuilder aMecoBasicInfo() {
            return new MecoBasicInfoBuilder();
        }

        public MecoBasicInfoBuilder withCpuAbi(String cpuAbi) {
            this.cpuAbi = cpuAbi;
            return this;
        }

        public MecoBasicInfoBuilder withApiLevel(String apiLevel) {
            this.apiLevel = apiLevel;
            return this;
        }

        public MecoBasicInfoBuilder withGreyChannel(String greyChannel) {
            this.greyChannel = greyChannel;
            return this;
        }

        public MecoBasicInfoBuilder withMecoChromiumVersion(String mecoChromiumVersion) {
            this.mecoChromiumVersion = mecoChromiumVersion;
            return this;
        }

        public MecoBasicInfoBuilder withMecoCoreVersion(String mecoCoreVersion) {
            this.mecoCoreVersion = mecoCoreVersion;
            return this;
        }

        public MecoBasicInfoBuilder withMecoSdkVersion(String mecoSdkVersion) {
            this.mecoSdkVersion = mecoSdkVersion;
            return this;
        }

        public MecoBasicInfoBuilder withMecoUA(String mecoUA) {
            this.mecoUA = mecoUA;
            return this;
        }

        /**
         * Each call returns a new info. Values stay in the builder afterwards, so a reused builder
         * carries over any field not set again, and a field never set arrives as null.
         */
        public MecoBasicInfo build() {
            MecoBasicInfo info = new MecoBasicInfo();
            info.cpuAbi = cpuAbi;
            info.apiLevel = apiLevel;
            info.greyChannel = greyChannel;
            info.mecoChromiumVersion = mecoChromiumVersion;
            info.mecoCoreVersion = mecoCoreVersion;
            info.mecoSdkVersion = mecoSdkVersion;
            info.mecoUA = mecoUA;
            return info;
        }
    }
}
