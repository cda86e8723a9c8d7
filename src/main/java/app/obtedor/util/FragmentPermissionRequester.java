/*
 * Checks the requested permissions against the host context and, if any is missing, hands the
 * request to a PermissionFragment supplied lazily by RPermissions, which reports the outcome to
 * the callback later. Before the system request starts, the fragment is given the callback, the
 * caller's request code and a flag for its compat hint layout. If every permission is already
 * held, the callback fires at once with granted true.
 */
package app.obtedor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valdanor.core.log.Logger;
import com.valdanor.tormero.permission_compat.PermissionFragment;
import com.valdanor.tormero.permission_compat.R;
import com.valdanor.tormero.permission_compat.RPermissions;

import kotlin.collections.ArraysKt;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class FragmentPermissionRequester implements PermissionRequester {
    /**
     * Set by the constructor; with the Fragment constructor it is whatever getContext returned at
     * construction, which is null if the fragment was not attached then.
     */
    public Context context;
    public RPermissions permissions;

    public FragmentPermissionRequester(Fragment fragment) {
        this.permissions = new RPermissions(fragment);
        this.context = fragment.getContext();
    }

    public FragmentPermissionRequester(FragmentActivity fragmentActivity) {
        this.permissions = new RPermissions(fragmentActivity);
        this.context = fragmentActivity;
    }

    @Override
    public void requestPermissions(int requestCode, @NonNull PermissionCallback callback, String... permissions) {
        boolean allGranted;
        // A finishing or destroyed Activity host ends the call with only a log line, and the
        // callback is not invoked on this path; a non-Activity context skips this check.
        if ((this.context instanceof Activity) && (((Activity) this.context).isFinishing() || ((Activity) this.context).isDestroyed())) {
            Logger.e("PermissionCompatApi23", "Fragment host has been destroyed");
            return;
        }
        int length = permissions.length;
        int index = 0;
        // Stops at the first permission not reported as PERMISSION_GRANTED; an empty array leaves
        // the loop at once with allGranted true, so the callback reports granted.
        while (true) {
            if (index < length) {
                String permission = permissions[index];
                boolean granted = true;
                if (SensitiveApi.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
                if (!granted) {
                    allGranted = false;
                    break;
                }
                index++;
            } else {
                allGranted = true;
                break;
            }
        }
        if (allGranted) {
            // permanentlyDenied is passed as false on this path.
            callback.onPermissionResult(requestCode, true, false);
        } else {
            // The callback and request code are stored on the fragment first, ahead of the request
            // it starts below.
            PermissionFragment fragment = this.permissions.getFragmentLazy().getValue();
            fragment.setResultCallback(callback);
            fragment.setRequestCode(requestCode);
            // The compat hint layout is only shown while storage access is being requested
            if (ArraysKt.contains(permissions, "android.permission.READ_EXTERNAL_STORAGE")) {
                // getView is null before the fragment's view exists; in that case only the flag
                // set below records whether the layout is shown.
                ViewGroup group = fragment.getView() == null ? null : (ConstraintLayout) fragment.getView().findViewById(R.id.lt_permission_compat);
                if (group != null) {
                    group.setVisibility(View.VISIBLE);
                }
                fragment.setLayoutShown(true);
            } else {
                ViewGroup group = fragment.getView() == null ? null : (ConstraintLayout) fragment.getView().findViewById(R.id.lt_permission_compat);
                if (group != null) {
                    group.setVisibility(View.GONE);
                }
                fragment.setLayoutShown(false);
            }
            // The system request always uses the constant 42; the caller's requestCode reaches the
            // fragment only through setRequestCode.
            fragment.requestPermissions(permissions, 42);
        }
    }
}
