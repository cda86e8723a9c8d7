package permission.check;

import android.content.Context;

/**
 * Opens the vendor settings screens behind the permission settings; each call takes the caller's Context.
 */
public interface PermissionChecker {

    boolean forwardAutoStartSetting(Context context);

    boolean forwardSecurityCenter(Context context);

    void forwardAppPermissionManage(Context context);

    void forwardBackgroundRunSetting(Context context);
}
