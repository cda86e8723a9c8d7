package meco.statistic.kv.info;

import meco.statistic.anno.ReportEnum;
import meco.statistic.anno.ReportType;

/**
 * Report group 10140: which engine a process runs: type "0" when init starts, "1" when the core loaded.
 */
@ReportType(ReportEnum.TAGS)
public class MecoCoverInfo extends KVInfo {
    /**
     * Both members are text, so a caller passes "0" or "1", not a number. Either is null if never
     * set.
     */
    public String type;
    public String channel;

    public MecoCoverInfo() {
        super(10140);
    }

    public static final class MecoCoverInfoBuilder {
        private String type;
        private String channel;

        private MecoCoverInfoBuilder() {
        }

        public static MecoCoverInfoBuilder aMecoCoverInfo() {
            return new MecoCoverInfoBuilder();
        }

        public MecoCoverInfoBuilder withType(String type) {
            this.type = type;
            return this;
        }

        public MecoCoverInfoBuilder withChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * The builder keeps its values after build, so a reused builder repeats any field not set
         * again.
         */
        public MecoCoverInfo build() {
            MecoCoverInfo info = new MecoCoverInfo();
            info.type = type;
            info.channel = channel;
            return info;
        }
    }
}
