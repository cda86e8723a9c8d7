/*
 * Decides whether a key is flow-limited, with a caller-supplied default.
 */
package app.shell;

public interface FlowControlService {
    boolean isFlowControl(String flowKey, boolean defaultLimitVal);
}
