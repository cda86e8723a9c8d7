package garnolix.core;

import android.app.Application;

import com.android.meco.base.provider.MecoComponentInput;
import com.android.meco.base.provider.MecoComponentProvider;
import com.valdanor.tormero.app.meco.MecoApiProviderImpl;
import com.valdanor.tormero.app.meco.MecoConfigDelegateImpl;
import com.valdanor.tormero.app.meco.MecoLoggerImpl;
import com.valdanor.tormero.app.meco.MecoReporterImpl;

import java.util.Map;

/**
 * Starts the web kernel as the app does, on a device where the meco core was never downloaded.
 */
public final class KernelHost {

    /**
     * Only the static initMeco is used; the class is never instantiated.
     */
    private KernelHost() {
    }

    /**
     * Meco.init with the app's providers and remote config, then isCoreInitFinish, as
     * MainProcessProfile does; the init takes effect once per process and later calls are ignored.
     */
    public static void initMeco(Application app) {
        // NoComponent gives the init no core to load, so the system WebView stays the engine.
        Meco.init(app, new NoComponent(), new MecoApiProviderImpl(), new MecoLoggerImpl(), new MecoReporterImpl(), new MecoConfigDelegateImpl());
        Meco.isCoreInitFinish();
    }

    /** The component store of a device where the core was never downloaded. */
    static class NoComponent implements MecoComponentProvider {
        public MecoComponentInput getComponentInput() {
            // Every answer reports an empty store: no input, false from lock, a zero timestamp,
            // and no-op release and delete.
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
}
