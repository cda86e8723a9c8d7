package com.valdanor.pinduoduo.identifier.oneplus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.valdanor.pinduoduo.identifier.oppo.OppoOaidSupplier;
import com.valdanor.pinduoduo.oaid.proxy.Logger;

/**
 * OnePlus supplier: the ROM ships the HeyTap OpenID service, which answers for this app's package
 * and signature like on Oppo devices.
 */
public class OnePlusOaidSupplier extends OppoOaidSupplier {

    @Override
    public void init(Context context) {
        // Overrides the Oppo init entirely, so the parent's binding never runs. The context goes
        // into the inherited field before binding.
        this.context = context;
        Logger.i("Identifier", "init one-plus supplier");
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        try {
            context.bindService(intent, new OnePlusServiceConnection(this), Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // Bind exceptions are only logged; init returns normally and no OAID is fetched.
            Logger.e("Identifier", e);
        }
    }
}
