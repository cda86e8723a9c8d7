package com.valdanor.basiccomponent.titan;

/**
 * Switches Titan reads when its native library is not loaded.
 */
public abstract class AbstractTitanInterface {
    /**
     * Whether the local ip stack may be checked from Java when the native check is not there.
     */
    public boolean enableCheckIpStackFromJava() {
        // On by default; a subclass overrides this to keep the check native-only.
        return true;
    }
}
