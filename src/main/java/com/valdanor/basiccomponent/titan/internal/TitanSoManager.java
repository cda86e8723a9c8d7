/*
 * Loads two native libraries, the shared C++ runtime and titan, through one of two loaders, and
 * records in a volatile flag whether both succeeded. loadLibrary uses the app delegate's loader;
 * loadLibraryFromNova uses the Nova delegate, which must already be registered.
 */
package com.valdanor.basiccomponent.titan.internal;

import android.content.Context;
import android.util.Log;

import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.core.log.Logger;

import titan.nova.NovaDelegate;
import titan.nova.NovaWrapper;

public class TitanSoManager {
    private static final String TAG = "TitanSoManager";
    /**
     * Volatile, so a result written by one thread is visible to threads that call isSoLoadSucc.
     */
    private static volatile boolean soLoadSucc = false;

    public static boolean isSoLoadSucc() {
        return soLoadSucc;
    }


    public static boolean loadLibrary(Context context) {
        try {
            // c++_shared is requested before titan; both loads run even if the first returns
            // false, and success needs both.
            boolean cppSharedLoaded = Titan.getAppDelegate().getSoLoader().load(context,"c++_shared");
            boolean titanLoaded = Titan.getAppDelegate().getSoLoader().load(context,"titan");
            soLoadSucc = cppSharedLoaded && titanLoaded;
            Logger.i(TAG,"loadLibrary :%s ,soLoadSucc:%s", cppSharedLoaded && titanLoaded,soLoadSucc);
        } catch (Throwable throwable) {
            String stackTrace = Log.getStackTraceString(throwable);
            Log.e(TAG, "load lib exception:" + stackTrace);
            Logger.e(TAG, "load lib exception:%s", stackTrace);
            return false;
        }
        return isSoLoadSucc();
    }
    public static boolean loadLibraryFromNova() {
        try {
            NovaDelegate delegate = NovaWrapper.getNovaDelegate();
            boolean cppSharedLoaded = false,titanLoaded = false;
            // With no delegate both flags stay false, so soLoadSucc is reset to false rather than
            // left unchanged.
            if (delegate != null) {
                cppSharedLoaded = delegate.loadSo("c++_shared");
                titanLoaded = delegate.loadSo("titan");
            }else {
                Logger.e(TAG,"loadLibraryForNova must be After setNovaDelegateImpCls");
            }
            soLoadSucc = cppSharedLoaded && titanLoaded;
            Logger.i(TAG,"loadLibraryForNova :%s ,soLoadSucc:%s", cppSharedLoaded && titanLoaded,soLoadSucc);
        } catch (Throwable throwable) {
            Log.e(TAG, "load lib exception:" + Log.getStackTraceString(throwable));
            Logger.e(TAG, "load lib exception:%s", Log.getStackTraceString(throwable));
            return false;
        }
        return isSoLoadSucc();
    }
}
