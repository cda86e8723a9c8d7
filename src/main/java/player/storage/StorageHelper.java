/*
 * Resolves a storage value through the app service when the storage check flag is on. The
 * service's answer is returned unless it is null or empty, in which case the caller's original
 * value comes back.
 */
package player.storage;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;

import app.shell.AppService;
import app.shell.AppShell;

public class StorageHelper {

    public boolean storageCheckEnabled;

    public StorageHelper() {
        this.storageCheckEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_enable_storage_api_check", true);
    }

    @Nullable
    public String resolveStorageValue(@Nullable String value) {
        String checked = value;
        // With the check off or no service available, checked stays equal to value, so the input
        // is returned.
        if (storageCheckEnabled) {
            AppShell appShell = AppShell.getInstance();
            appShell.ensureService();
            AppService appService = appShell.service;
            if (appService != null) {
                checked = appService.getDeviceValue(value);
            } else {
                appShell.reportMissingImpl();
            }
        }
        if (!TextUtils.isEmpty(checked)) {
            return checked;
        } else {
            return value;
        }
    }
}
