package lib.platform.core.config.impl.helper.jni;

/**
 * Whether the native config library may be used; cleared once loading or linking it fails.
 */
public class NativeSwitch {
    /**
     * volatile makes a false written on one thread visible to readers on others.
     */
    public static volatile boolean usable = true;
}
