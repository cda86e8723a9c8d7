/*
 * Bind callback for the device-id service. On connect it submits a SamsungFetchTask carrying the
 * binder to ThreadPool under the "sm_oaid" tag instead of querying inside the callback. A
 * disconnect is only logged and leaves the supplier untouched.
 */
package com.valdanor.pinduoduo.identifier.samsung;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valdanor.pinduoduo.oaid.proxy.Logger;
import com.valdanor.pinduoduo.oaid.proxy.ThreadPool;

public class SamsungServiceConnection implements ServiceConnection {
    public final SamsungOaidSupplier supplier;

    public SamsungServiceConnection(SamsungOaidSupplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        Logger.i("Identifier", "samsung openid service connected");
        ThreadPool.instance().computeTask("sm_oaid", new SamsungFetchTask(this, service));
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.i("Identifier", "samsung openid service disconnected");
    }
}
