/*
 * Singleton that answers flow-control checks through a FlowControlService built lazily from
 * ImplRegistry.flowControlClass, falling back to the caller's default when none can be built.
 */
package app.shell;

import androidx.annotation.Nullable;

import app.obtedor.util.PapmUtils;

public class FlowControlShell {

    public static volatile FlowControlShell instance;
    @Nullable
    public FlowControlService service;

    public static FlowControlShell getInstance() {
        if (instance == null)
            synchronized (FlowControlShell.class) {
                if (instance == null) {
                    instance = new FlowControlShell();
                }
            }
        return instance;
    }

    public boolean isFlowControl(String flowKey, boolean defaultLimitVal) {
        // The build is done inline here instead of in an ensureService method. A failed build
        // leaves service null, so each later check tries again.
        if (service == null) {

            Class<? extends FlowControlService> fs = ImplRegistry.flowControlClass;
            FlowControlService ins = null;
            if (fs != null) {
                try {
                    ins = fs.newInstance();
                } catch (Exception e) {
                    LoggerShell.getInstance().logError("App.Logger", "", e);
                }
            }
            service = ins;
        }
        if (service != null) {
            return service.isFlowControl(flowKey, defaultLimitVal);
        }

        // Only the tracking report is sent here, with no log line, unlike the other shells; the
        // caller's defaultLimitVal becomes the answer.
        PapmUtils.reportTrackError("error_interface_no_impl");
        return defaultLimitVal;
    }

}
