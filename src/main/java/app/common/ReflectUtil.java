/*
 * Writes val by reflection into a field declared directly on aClass, so inherited fields are not
 * found, and ignores access modifiers; any failure is logged as a warning and swallowed.
 */
package app.common;

import android.util.Log;

import com.valdanor.core.log.Logger;

import java.lang.reflect.Field;

public class ReflectUtil {

    public static final String TAG = "m";

    public static void setPrivateField(Class<?> aClass, String fieldName, Object object, Object val) {
        try {
            Field filed = aClass.getDeclaredField(fieldName);
            if (filed == null) {
                return;
            }
            filed.setAccessible(true);
            filed.set(object, val);
        }catch (Exception e) {
            Logger.w(TAG, Log.getStackTraceString(e));
        }
    }

}
