package meco.statistic.kv.info.time;

import meco.statistic.kv.info.KVInfo;
import meco.statistic.anno.ReportEnum;
import meco.statistic.anno.ReportType;

/**
 * Report group 10143: milliseconds spent in the steps of a component update.
 */
@ReportType(ReportEnum.FIELDS)
public class MecoComponentUpdateTimecostInfo extends KVInfo {
    /**
     * A long defaults to 0, so a step never timed is reported as 0 ms, the same as one that took
     * no time.
     */
    public long lock;
    public long io;
    public long verify;
    public long rename;

    /**
     * Group id 10143. The FIELDS kind with long members sets these apart from the String TAGS
     * groups.
     */
    public MecoComponentUpdateTimecostInfo() {
        super(10143);
    }

    public static final class MecoComponentUpdateTimecostInfoBuilder {
        private long lock;
        private long io;
        private long verify;
        private long rename;

        private MecoComponentUpdateTimecostInfoBuilder() {
        }

        public static MecoComponentUpdateTimecostInfoBuilder aMecoComponentUpdateTimecostInfo() {
            return new MecoComponentUpdateTimecostInfoBuilder();
        }

        public MecoComponentUpdateTimecostInfoBuilder withLock(long lock) {
            this.lock = lock;
            return this;
        }

        public MecoComponentUpdateTimecostInfoBuilder withIo(long io) {
            this.io = io;
            return this;
        }

        public MecoComponentUpdateTimecostInfoBuilder withVerify(long verify) {
            this.verify = verify;
            return this;
        }

        public MecoComponentUpdateTimecostInfoBuilder withRename(long rename) {
            this.rename = rename;
            return this;
        }

        /**
         * Copies the four timings as they stand. The builder keeps them, so a later build repeats
         * them unless they are set again.
         */
        public MecoComponentUpdateTimecostInfo build() {
            MecoComponentUpdateTimecostInfo info = new MecoComponentUpdateTimecostInfo();
            info.lock = lock;
            info.io = io;
            info.verify = verify;
            info.rename = rename;
            return info;
        }
    }
}
