/*
 * Records whether the "probe" native library loaded, loading it through the app delegate's so
 * loader. ProbeDetectService reads the volatile flag before making native calls.
 */
package com.valdanor.basiccomponent.probe;

import android.content.Context;
import android.util.Log;

import com.tencent.mars.xlog.PLog;
import com.valdanor.basiccomponent.titan.Titan;

public class ProbeSoManager {

  public static final String TAG = "ProbeSoManager";

  public static volatile boolean probeSoLoadSuccess = false;

  public static boolean isProbeSoLoadSuccess() {
    return probeSoLoadSuccess;
  }

  public static boolean loadProbeLibrary(Context context) {
    try {
      probeSoLoadSuccess = Titan.getAppDelegate().getSoLoader().load(context, "probe");
      PLog.i(TAG, "load so :" + probeSoLoadSuccess);
    } catch (Throwable t) {
      // A throwing loader clears the flag, so callers keep skipping native calls.
      probeSoLoadSuccess = false;
      PLog.e(TAG, "load lib exception:%s", Log.getStackTraceString(t));
    }
    return probeSoLoadSuccess;
  }

}
