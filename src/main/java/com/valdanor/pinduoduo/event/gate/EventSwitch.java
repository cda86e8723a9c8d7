package com.valdanor.pinduoduo.event.gate;

import androidx.annotation.NonNull;

/**
 * Host-supplied gate of the event module (EventModuleConfig.daoClass): in which process events are
 * reported here, and when they are handed to another process instead.
 */
public interface EventSwitch {
    /** True in the process that stores and sends the events itself. */
    boolean isEnabled();

    /** True when flushing after repeated failures may wait longer than usual. */
    boolean isReportEnabled();

    /** True when events for this url may be handed to another process. */
    boolean isAllowed(@NonNull String eventName);

    /** True while the process of this name runs, so it can take the events over. */
    boolean isBlocked(String eventName);
}
