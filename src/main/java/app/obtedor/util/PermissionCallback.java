/*
 * Receives the outcome of a permission request, keyed by the caller's request code.
 */
package app.obtedor.util;

public interface PermissionCallback {
    public abstract void onPermissionResult(int requestCode, boolean granted, boolean permanentlyDenied);
}
