/*
 * Bind callback for the low-version service. On connect it hands the binder to an OppoLowFetchTask
 * submitted to ThreadPool under the same "op_oaid" tag the other identifier connection uses. A
 * disconnect is only logged and changes no supplier state.
 */
package com.valdanor.pinduoduo.identifier.oppo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valdanor.pinduoduo.oaid.proxy.Logger;
import com.valdanor.pinduoduo.oaid.proxy.ThreadPool;

public class OppoLowServiceConnection implements ServiceConnection {
    public final OppoOaidSupplier supplier;

    public OppoLowServiceConnection(OppoOaidSupplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        Logger.i("Identifier", "oppo low identify service connected");
        ThreadPool.instance().computeTask("op_oaid", new OppoLowFetchTask(this, service));
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.i("Identifier", "oppo low identify service disconnected");
    }
}
