/*
 * Singleton that builds a TaskService lazily from ImplRegistry.taskClass and holds it in the
 * public service field. It has no forwarding methods, so reaching the service means calling
 * ensureService and then reading the field, which may still be null.
 */
package app.shell;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obtedor.util.PapmUtils;

public class TaskShell {

    public static volatile TaskShell instance;
    @Nullable
    public TaskService service;

    @NonNull
    public static TaskShell getInstance() {
        if (instance == null) {
            synchronized (TaskShell.class) {
                if (instance == null) {
                    instance = new TaskShell();
                }
            }
        }
        return instance;
    }

    public final void ensureService() {
        if (service == null) {
            Class<? extends TaskService> ls = ImplRegistry.taskClass;
            TaskService ins = null;
            if (ls != null) {
                try {
                    ins = ls.newInstance();
                } catch (Exception e) {
                    LoggerShell.getInstance().logError("App.Logger", "", e);
                }
            }
            // Stays null after a failed build, so the next ensureService call tries again.
            service = ins;
        }
    }

    /**
     * Takes its log tag from the caller, unlike the fixed tags of the other shells.
     */
    public final void reportMissingImpl(String tag) {
        PapmUtils.reportTrackError("error_interface_no_impl");
        LoggerShell.getInstance().logInfo(tag, "no impl");
    }

}
