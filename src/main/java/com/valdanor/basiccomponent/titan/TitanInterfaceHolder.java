package com.valdanor.basiccomponent.titan;

/**
 * Holds the one {@link AbstractTitanInterface} of the process.
 */
public class TitanInterfaceHolder {
    /**
     * Created once, when the class loads; the empty subclass keeps every default answer.
     */
    private static final AbstractTitanInterface INSTANCE = new AbstractTitanInterface() {
    };

    private TitanInterfaceHolder() {
    }

    public static AbstractTitanInterface getInsance() {
        return INSTANCE;
    }
}
