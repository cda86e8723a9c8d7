/*
 * Receives the bind result for the OpenIDs service and hands the binder to HmsOaidTask as the
 * "hw_oaid" pool task, keeping the remote call off the callback thread, which for bound services
 * is the main thread. Disconnection is only logged; oaid and fetched keep their values.
 */
package com.valdanor.pinduoduo.identifier.huawei;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valdanor.pinduoduo.oaid.proxy.Logger;
import com.valdanor.pinduoduo.oaid.proxy.ThreadPool;

public class HmsServiceConnection implements ServiceConnection {
    public final HmsOaidProvider provider;

    public HmsServiceConnection(HmsOaidProvider hmsOaidProvider) {
        this.provider = hmsOaidProvider;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.i("Identifier", "hms channel service connected");

        ThreadPool.instance().computeTask("hw_oaid", new HmsOaidTask(this, iBinder));
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.i("Identifier", "hms channel service disconnected");
    }
}
