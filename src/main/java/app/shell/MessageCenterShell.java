/*
 * Singleton with no service behind it; its only action, reportMissingImpl, sends a tracking report
 * and logs through LoggerShell.
 */
package app.shell;

import app.obtedor.util.PapmUtils;

public class MessageCenterShell {

    public static volatile MessageCenterShell instance;

    public static MessageCenterShell getInstance() {
        if (instance == null)
            synchronized (MessageCenterShell.class) {
                if (instance == null) {
                    instance = new MessageCenterShell();
                }
            }
        return instance;
    }

    /**
     * Logged at info under its own tag, so its gap can be told apart from the others'.
     */
    public final void reportMissingImpl() {
        PapmUtils.reportTrackError("error_interface_no_impl");
        LoggerShell.getInstance().logInfo("MessageCenterShell", "no impl");
    }
}
