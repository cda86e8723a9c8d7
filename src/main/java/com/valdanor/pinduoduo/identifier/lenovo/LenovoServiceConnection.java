/*
 * Receives the bind result for the device ID service and queues LenovoOaidTask as the "lv_oaid"
 * pool task, keeping the binder call off the main-thread callback. Disconnection is only logged;
 * the provider's oaid and fetched values are left as they were.
 */
package com.valdanor.pinduoduo.identifier.lenovo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valdanor.pinduoduo.oaid.proxy.Logger;
import com.valdanor.pinduoduo.oaid.proxy.ThreadPool;

public class LenovoServiceConnection implements ServiceConnection {
    public final LenovoOaidSupplier provider;

    public LenovoServiceConnection(LenovoOaidSupplier lenovoOaidProvider) {
        this.provider = lenovoOaidProvider;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.i("Identifier", "lenovo openid service connected");
        ThreadPool.instance().computeTask("lv_oaid", new LenovoOaidTask(this, iBinder));
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.i("Identifier", "lenovo openid service disconnected");
    }

}
