/*
 * Bind callback for the identifier service. On connect it wraps the binder in a OnePlusFetchTask
 * and submits it to ThreadPool under the "op_oaid" tag rather than calling the service inside the
 * callback. A disconnect is only logged and leaves the supplier's fields untouched.
 */
package com.valdanor.pinduoduo.identifier.oneplus;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valdanor.pinduoduo.oaid.proxy.Logger;
import com.valdanor.pinduoduo.oaid.proxy.ThreadPool;

public class OnePlusServiceConnection implements ServiceConnection {
    public final OnePlusOaidSupplier supplier;

    public OnePlusServiceConnection(OnePlusOaidSupplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        Logger.i("Identifier", "one-plus openid service connected");
        ThreadPool.instance().computeTask("op_oaid", new OnePlusFetchTask(this, service));
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.i("Identifier", "one-plus openid service disconnected");
    }
}
