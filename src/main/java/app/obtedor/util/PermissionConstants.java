/*
 * Holds permission groups that stay empty below API 23 and are filled by the static initializer on
 * API 23 and above; an empty group passed to either requester reports granted at once.
 */
package app.obtedor.util;

import android.os.Build;

public class PermissionConstants {
    public static String[] phonePermissions = new String[0];
    public static String[] storagePermissions = new String[0];

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            phonePermissions = new String[]{"android.permission.READ_PHONE_STATE"};
        }
    }
}
