package meco.statistic.kv.info;

import meco.statistic.anno.ReportEnum;
import meco.statistic.anno.ReportType;

/**
 * Report group 10142: each WebView creation: cold start "1" or "2", and webview type "1" meco or "3" system.
 */
@ReportType(ReportEnum.TAGS)
public class MecoWebViewInitInfo extends KVInfo {
    /**
     * Both codes are Strings, so a caller passes "1", not 1. A member never set stays null.
     */
    public String coldStart;
    public String webviewType;

    public MecoWebViewInitInfo() {
        super(10142);
    }

    public static final class MecoWebViewInitInfoBuilder {
        private String coldStart;
        private String webviewType;

        private MecoWebViewInitInfoBuilder() {
        }

        public static MecoWebViewInitInfoBuilder aMecoWebViewInitInfo() {
            return new MecoWebViewInitInfoBuilder();
        }

        public MecoWebViewInitInfoBuilder withColdStart(String coldStart) {
            this.coldStart = coldStart;
            return this;
        }

        public MecoWebViewInitInfoBuilder withWebviewType(String webviewType) {
            this.webviewType = webviewType;
            return this;
        }

        /**
         * Builder values remain after build, so a reused builder repeats any field not set again.
         */
        public MecoWebViewInitInfo build() {
            MecoWebViewInitInfo info = new MecoWebViewInitInfo();
            info.coldStart = coldStart;
            info.webviewType = webviewType;
            return info;
        }
    }
}
