package meco.util;

import java.lang.reflect.Method;

import meco.logger.MLog;

/**
 * Exempts hidden platform members from the access checks of API 28 and later, through the
 * runtime's own setHiddenApiExemptions, reached by reflecting on the reflection methods.
 */
public class HiddenApiBypass {
    private static final String TAG = "Meco.HiddenApiBypass";

    /**
     * Each prefix matches member signatures, "L" all of them. False when the runtime refused.
     */
    public static boolean addHiddenApiExemptions(String... signaturePrefixes) {
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            // getRuntime is static, so it is invoked with a null receiver. The instance it returns
            // is the one the exemptions are set on.
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", new Class[0]);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions",
                    new Class[]{String[].class});
            // The prefixes are wrapped in Object[] so the whole String[] goes as the one argument,
            // not spread as varargs.
            setExemptions.invoke(getRuntime.invoke(null), new Object[]{signaturePrefixes});
            return true;
        } catch (Throwable e) {
            MLog.w(TAG, "addHiddenApiExemptions failed", e);
            return false;
        }
    }
}
