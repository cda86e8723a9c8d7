package com.valdanor.core.ab;

import com.valdanor.core.ab.api.IAbTest;
import com.valdanor.core.config.Configuration;

import exp.impl.AbTestFactory;
import exp.impl.AbTestImpl;
import exp.listener.ExpValueProvider;

/**
 * The app's entry to experiments. Until start-up names an implementation, every question gets the
 * caller's default back.
 */
public class AbTest {
    private static final AbTest INSTANCE = new AbTest();

    private volatile Class<? extends AbTestFactory> implClass;
    private volatile AbTestFactory factory;

    public static AbTest getInstance() {
        return INSTANCE;
    }

    /** Names the implementation; it is created on first use. */
    public void setImplClass(Class<? extends AbTestFactory> implClass) {
        this.implClass = implClass;
        // Clearing the factory makes the next use build from the new class. Objects already handed
        // out by the old factory stay with their callers.
        this.factory = null;
    }

    private AbTestFactory factory() {
        AbTestFactory current = factory;
        if (current == null) {
            // The second read under the lock keeps two threads from both building a factory on
            // first use.
            synchronized (this) {
                current = factory;
                if (current == null) {
                    Class<? extends AbTestFactory> clazz = implClass;
                    // With no class named, a fresh AbTestImpl is made that is not shared. A named
                    // class goes through implOf, so its one instance is shared with every other
                    // entry naming it.
                    current = clazz == null ? new AbTestImpl() : Configuration.implOf(clazz);
                    factory = current;
                }
            }
        }
        return current;
    }

    public static IAbTest instance() {
        return INSTANCE.factory().getAbTest();
    }

    public static ExpValueProvider optional() {
        return INSTANCE.factory().getExpProvider();
    }

    /** Whether the flow-control key is on, def when the key is unknown. */
    public static boolean isTrue(String key, boolean def) {
        // The first call builds the factory.
        return instance().isFlowControl(key, def);
    }
}
