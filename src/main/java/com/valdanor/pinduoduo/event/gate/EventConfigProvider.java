package com.valdanor.pinduoduo.event.gate;

import com.valdanor.pinduoduo.event.EventServiceLoader;

/**
 * Answers EventCenter and EventDomain from the host's EventSwitch. Without a switch nothing is
 * handed over and intervals keep their usual length.
 */
public class EventConfigProvider {
    public final EventSwitch eventSwitch;

    public EventConfigProvider(EventSwitch eventSwitch) {
        this.eventSwitch = eventSwitch;
    }

    public static class Holder {
        /**
         * Created on the first getInstance call, which first loads the config through
         * EventServiceLoader.
         */
        public static final EventConfigProvider INSTANCE = new EventConfigProvider(create());

        /**
         * Needs a public no-argument constructor; any exception while creating it leaves the
         * switch null.
         */
        private static EventSwitch create() {
            Class<? extends EventSwitch> clazz = EventServiceLoader.service.daoClass;
            try {
                return clazz != null ? clazz.newInstance() : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static EventConfigProvider getInstance() {
        return Holder.INSTANCE;
    }

    /** Handing events over is off in the process that reports them itself. */
    public boolean isDisabled() {
        // No switch counts as disabled, the same as in the reporting process.
        return eventSwitch == null || eventSwitch.isEnabled();
    }

    public boolean matchesUrl(String url) {
        // Without a switch, this and the two checks below always return false.
        return eventSwitch != null && eventSwitch.isAllowed(url);
    }

    /** True when the process named like the package runs and can take the event. */
    public boolean matchesPackage(String packageName) {
        return eventSwitch != null && eventSwitch.isBlocked(packageName);
    }

    public boolean shouldExtendInterval() {
        return eventSwitch != null && eventSwitch.isReportEnabled();
    }
}
