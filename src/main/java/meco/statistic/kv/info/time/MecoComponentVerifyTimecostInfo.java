package meco.statistic.kv.info.time;

import meco.statistic.kv.info.KVInfo;
import meco.statistic.anno.ReportEnum;
import meco.statistic.anno.ReportType;

/**
 * Report group 10144: milliseconds spent in each check of a component.
 */
@ReportType(ReportEnum.FIELDS)
public class MecoComponentVerifyTimecostInfo extends KVInfo {
    /**
     * One millisecond count per check. A check that did not run keeps the default 0, which looks
     * the same as a zero-length one.
     */
    public long configIo;
    public long sdkSupportVersion;
    public long apiLevel;
    public long apkSize;
    public long soVerify;
    /**
     * The full and the quick hash are timed separately, so a run that uses only one of them leaves
     * the other at 0.
     */
    public long apkMd5;
    public long apkQuickMd5;
    public long signatureVerify;

    public MecoComponentVerifyTimecostInfo() {
        super(10144);
    }

    public static final class MecoComponentVerifyTimecostInfoBuilder {
        private long configIo;
        private long sdkSupportVersion;
        private long apiLevel;
        private long apkSize;
        private long soVerify;
        private long apkMd5;
        private long apkQuickMd5;
        private long signatureVerify;

        private MecoComponentVerifyTimecostInfoBuilder() {
        }

        /**
         * The only way to get a builder, since its constructor is private.
         */
        public static MecoComponentVerifyTimecostInfoBuilder aMecoComponentVerifyTimecostInfo() {
            return new MecoComponentVerifyTimecostInfoBuilder();
        }

        public MecoComponentVerifyTimecostInfoBuilder withConfigIo(long configIo) {
            this.configIo = configIo;
            return this;
        }

        public MecoComponentVerifyTimecostInfoBuilder withSdkSupportVersion(long sdkSupportVersion) {
            this.sdkSupportVersion = sdkSupportVersion;
            return this;
        }

        public MecoComponentVerifyTimecostInfoBuilder withApiLevel(long apiLevel) {
            this.apiLevel = apiLevel;
            return this;
        }

        public MecoComponentVerifyTimecostInfoBuilder withApkSize(long apkSize) {
            this.apkSize = apkSize;
            return this;
        }

        public MecoComponentVerifyTimecostInfoBuilder withSoVerify(long soVerify) {
            this.soVerify = soVerify;
            return this;
        }

        public MecoComponentVerifyTimecostInfoBuilder withApkMd5(long apkMd5) {
            this.apkMd5 = apkMd5;
            return this;
        }

        public MecoComponentVerifyTimecostInfoBuilder withApkQuickMd5(long apkQuickMd5) {
            this.apkQuickMd5 = apkQuickMd5;
            return this;
        }

        public MecoComponentVerifyTimecostInfoBuilder withSignatureVerify(long signatureVerify) {
            this.signatureVerify = signatureVerify;
            return this;
        }

        /**
         * All eight timings are copied as given. No total is computed here; any sum has to be
         * added up from the report.
         */
        public MecoComponentVerifyTimecostInfo build() {
            MecoComponentVerifyTimecostInfo info = new MecoComponentVerifyTimecostInfo();
            info.configIo = configIo;
            info.sdkSupportVersion = sdkSupportVersion;
            info.apiLevel = apiLevel;
            info.apkSize = apkSize;
            info.soVerify = soVerify;
            info.apkMd5 = apkMd5;
            info.apkQuickMd5 = apkQuickMd5;
            info.signatureVerify = signatureVerify;
            return info;
        }
    }
}
