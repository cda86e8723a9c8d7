/*
 * Finds the package id that a Resources' AssetManager assigned to a package name through a
 * non-public AssetManager method, and resolves resource ids by name in the system "android"
 * package.
 */
package meco.util;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.SparseArray;

import com.android.meco.base.utils.ObjectUtils;
import com.android.meco.base.utils.ReflectionUtil;

import java.lang.reflect.InvocationTargetException;

import meco.logger.MLog;

public class ResourceUtil {
    private static final String TAG = "Meco.ResourceUtil";

    @SuppressLint("DiscouragedPrivateApi")
    public static int getPackageId(Resources resources, String packageName) {
        SparseArray assignedPackageIdentifiers = null;
        try {
            // Only these three reflection exceptions are caught and logged; the null array they
            // leave falls through to the not-found result.
            assignedPackageIdentifiers = (SparseArray) ReflectionUtil.invokeObjectMethod(resources.getAssets(), AssetManager.class, "getAssignedPackageIdentifiers", null, null);
        } catch (NoSuchMethodException e) {
            MLog.w(TAG, "getPackageId: ", e);
        } catch (InvocationTargetException e) {
            MLog.w(TAG, "getPackageId: ", e);
        } catch (IllegalAccessException e) {
            MLog.w(TAG, "getPackageId: ", e);
        }
        MLog.d(TAG, "getPackageId: %s", ObjectUtils.toString(assignedPackageIdentifiers));
        if (null != assignedPackageIdentifiers) {
            // Scans the id-to-name map linearly and returns the key of the first matching name,
            // e.g. {127: "a.b"} with "a.b" gives 127; packageName must be non-null once the map
            // has entries.
            for (int index = 0; index < assignedPackageIdentifiers.size(); index++) {
                if (packageName.equals(assignedPackageIdentifiers.valueAt(index))) {
                    return assignedPackageIdentifiers.keyAt(index);
                }
            }
        }
        MLog.w(TAG, "Package not found: %s", packageName);
        // 0 covers both a failed reflective call and a name that is not in the map.
        return 0;
    }

    /**
     * These return 0 when the system package has no resource of that name and type.
     */
    public static int getSystemIdResId(String resName) {
        return Resources.getSystem().getIdentifier(resName, "id", "android");
    }

    public static int getSystemLayoutResId(String resName) {
        return Resources.getSystem().getIdentifier(resName, "layout", "android");
    }

    public static int getSystemStringResId(String resName) {
        return Resources.getSystem().getIdentifier(resName, "string", "android");
    }
}
