/*
 * Common entry point that asks for permissions and reports the outcome to a PermissionCallback.
 */
package app.obtedor.util;

import androidx.annotation.NonNull;

public interface PermissionRequester {
    public abstract void requestPermissions(int requestCode, @NonNull PermissionCallback callback, String... permissions);
}
