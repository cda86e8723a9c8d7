package garnolix.core;

import android.app.Application;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.config.MecoConfigListener;
import com.android.meco.base.provider.MecoComponentInput;
import com.android.meco.base.provider.MecoComponentProvider;
import com.valdanor.tormero.app.meco.MecoApiProviderImpl;
import com.valdanor.tormero.app.meco.MecoLoggerImpl;
import com.valdanor.tormero.app.meco.MecoReporterImpl;

import java.util.Map;

/**
 * Starts the web kernel as the app does, on a device where the meco core was never downloaded.
 */
public final class KernelHost {

    private KernelHost() {
    }

    /**
     * Meco.init, then isCoreInitFinish, as MainProcessProfile does; the init takes effect once per
     * process and later calls are ignored.
     */
    public static void initMeco(Application app) {
        Meco.init(app, new NoComponent(), new MecoApiProviderImpl(), new MecoLoggerImpl(), new MecoReporterImpl(), new MecoEnabled());
        Meco.isCoreInitFinish();
    }

    /** The component store of a device where the core was never downloaded. */
    static class NoComponent implements MecoComponentProvider {
        public MecoComponentInput getComponentInput() {
            return null;
        }

        public boolean lock() {
            return false;
        }

        public void release(MecoComponentInput input, String uuid, boolean isSuccess) {
        }

        public long lastModifyTimestamp() {
            return 0;
        }

        public void deleteVitaComponent(Map<String, String> compExtraData) {
        }
    }

    /** Remote config that enables the core, and every core version, on every device from API 21. */
    static class MecoEnabled implements MecoConfigDelegate {
        public void registerListener(String group, MecoConfigListener listener) {
        }

        public void unregisterListener(String group, MecoConfigListener listener) {
        }

        public String getConfig(String key, String defaultString) {
            return "{\"default\":{\"android_sdk_support_config\":[{\"min\":21,\"max\":99}],"
                    + "\"meco_core_support_config\":[{\"sv_min\":\"0.0.0\",\"sv_max\":\"999.0.0\"}]}}";
        }

        public boolean isFlowControl(String key, boolean defaultVal) {
            return defaultVal;
        }

        public String getMonikaExpValue(String key, String defaultVal) {
            return defaultVal;
        }

        public boolean isMonikaFlowControl(String key, boolean defaultVal) {
            return defaultVal;
        }

        public void logHandledThrowable(Throwable handledThrowable) {
        }
    }
}
