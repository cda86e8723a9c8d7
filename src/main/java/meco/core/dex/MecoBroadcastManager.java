/*
 * Carries dex path mismatches from the calling process to a statistics report. sendDexPathError
 * packs the actual and expected paths plus the sender's process name into a broadcast limited to
 * the app's own package. onReceive runs in whichever process registers this receiver. It copies
 * those extras into a map tagged dex_path_error and reports it under DEX_PATH_ERROR_REPORT_ID.
 */
package meco.core.dex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.meco.base.utils.MecoProcessUtils;
import com.android.meco.base.utils.ProcessUtils;

import java.util.HashMap;

import meco.logger.MLog;
import meco.statistic.ReportMgr;

public class MecoBroadcastManager extends BroadcastReceiver {
    private static final String TAG = "Meco.MecoBroadcastManager";

    private static final int DEX_PATH_ERROR_REPORT_ID = 70261;
    private static final String ACTUAL_DEX_PATH_KEY = "actual_dex_path";
    private static final String EXPECT_DEX_PATH_KEY = "expect_dex_path";
    private static final String PROCESS_NAME_KEY = "process_name";

    public static void sendDexPathError(String actualDexPath, String expectDexPath) {
        MLog.i(TAG, "sendMecoDexPathError, actualDexPath: %s, expectDexPath: %s", actualDexPath, expectDexPath);
        Intent intent = new Intent("com.android.meco.MECO_DEX_PATH_ERROR");
        intent.putExtra(ACTUAL_DEX_PATH_KEY, actualDexPath);
        intent.putExtra(EXPECT_DEX_PATH_KEY, expectDexPath);
        intent.putExtra(PROCESS_NAME_KEY, ProcessUtils.getProcessName(MecoProcessUtils.getContext()));
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(MecoProcessUtils.getContext().getPackageName());
        MecoProcessUtils.getContext().sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MLog.i(TAG, "onReceive");
        final HashMap<String, String> map = new HashMap<>();
        map.put("type", "dex_path_error");
        // getStringExtra yields null for a missing extra, so map values may be null.
        map.put(ACTUAL_DEX_PATH_KEY, intent.getStringExtra(ACTUAL_DEX_PATH_KEY));
        map.put(EXPECT_DEX_PATH_KEY, intent.getStringExtra(EXPECT_DEX_PATH_KEY));
        map.put(PROCESS_NAME_KEY, intent.getStringExtra(PROCESS_NAME_KEY));
        ReportMgr.getInstance().getReporter().reportPMM(DEX_PATH_ERROR_REPORT_ID, map, null, null);
    }
}
