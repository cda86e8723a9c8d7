package com.valdanor.pinduoduo.identifier.lenovo;

import android.content.Context;
import android.content.Intent;

import com.valdanor.pinduoduo.identifier.OaidProvider;
import com.valdanor.pinduoduo.identifier.OaidSupplier;
import com.valdanor.pinduoduo.oaid.proxy.Logger;

/**
 * Lenovo and Motorola supplier: binds the ZUI device id service and reads the OAID once it
 * connects.
 */
public class LenovoOaidSupplier extends OaidProvider implements OaidSupplier {

    @Override
    public String getOaid() {
        // Holds what the service connection stored; until it connects, this is the inherited
        // field's initial value.
        return oaid;
    }

    @Override
    public void init(Context context) {
        Logger.i("Identifier", "init lenovo supplier");
        Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        try {
            // If binding fails or never connects, fetched stays false.
            context.bindService(intent, new LenovoServiceConnection(this), Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // Exceptions from bindService are logged and swallowed, so init returns normally and
            // the OAID stays unset.
            Logger.e("Identifier", e);
        }
    }
}
