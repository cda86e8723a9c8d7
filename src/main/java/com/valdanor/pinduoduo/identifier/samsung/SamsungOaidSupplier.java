package com.valdanor.pinduoduo.identifier.samsung;

import android.content.Context;
import android.content.Intent;

import com.valdanor.pinduoduo.identifier.OaidProvider;
import com.valdanor.pinduoduo.identifier.OaidSupplier;
import com.valdanor.pinduoduo.oaid.proxy.Logger;

/**
 * Samsung supplier: binds the device id service and reads the OAID once it connects.
 */
public class SamsungOaidSupplier extends OaidProvider implements OaidSupplier {

    @Override
    public String getOaid() {
        // Holds what the service connection stored; until it connects, this is the inherited
        // field's initial value.
        return oaid;
    }

    @Override
    public void init(Context context) {
        Logger.i("Identifier", "init samsung supplier");
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        try {
            context.bindService(intent, new SamsungServiceConnection(this), Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // Exceptions from bindService are logged and swallowed, so init returns normally and
            // the OAID stays unset.
            Logger.e("Identifier", e);
        }
    }
}
