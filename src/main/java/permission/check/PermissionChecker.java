package permission.check;

import android.content.Context;

/**
 * Checks, explains and resolves one runtime permission; each call takes the caller's Context.
 */
public interface PermissionChecker {

    boolean forwardAutoStartSetting(Context context);

    boolean forwardSecurityCenter(Context context);

    void showPermissionNotice(Context context);

    void forwardBackgroundRunSetting(Context context);
}
