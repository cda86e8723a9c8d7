package com.valdanor.pinduoduo.oaidsupplier.xiaomi;

import android.content.Context;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.identifier.OaidProvider;

/**
 * Reads the OAID on MIUI through the system's id provider.
 */
public class MiuiOaidSupplier extends OaidProvider {

    @Override
    public void init(Context context) {
        try {
            // The class is loaded by name, so a device without it fails here and the failure is
            // only logged.
            Class<?> provider = Class.forName("com.android.id.impl.IdProviderImpl");
            oaid = (String) provider.getMethod("getOAID", Context.class)
                    .invoke(provider.getDeclaredConstructor().newInstance(), context);
            saveOaid(oaid);
        } catch (Throwable e) {
            // Throwable, not Exception, so linkage errors from a missing or changed class also end
            // here.
            Logger.i("Identifier", e.toString());
        }
        // Set even when the read failed, so callers stop waiting.
        fetched = true;
    }

    @Override
    public String getOaid() {
        return oaid;
    }
}
