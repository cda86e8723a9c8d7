package cc.dorteza.ipcinvoker.aidl;

import android.os.IBinder;

/**
 * Wraps a remote callback binder, and asBinder returns it unchanged.
 */
public class BridgeProxy implements IpcCallback {
    public IBinder binder;

    public BridgeProxy(IBinder object) {
        binder = object;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
