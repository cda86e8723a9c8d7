/*
 * Runs on the thread pool to read the advertising ID through the HMS AdvertisingIdClient, storing
 * it on the provider and passing it to saveOaid. fetched is set after the attempt whether it
 * succeeded or threw, so it marks completion, not success.
 */
package com.valdanor.pinduoduo.identifier.huawei;

import android.content.Context;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.valdanor.pinduoduo.oaid.proxy.Logger;

import java.util.Objects;

public final class HmsAdIdTask implements Runnable {

    public final HmsOaidProvider provider;
    public final Context context;

    public HmsAdIdTask(HmsOaidProvider provider, Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public final void run() {
        HmsOaidProvider provider = this.provider;
        Context context = this.context;
        // A null provider throws here, outside the try, so fetched is then not set.
        Objects.requireNonNull(provider);
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            provider.oaid = id;
            Logger.i("Identifier", "oaid is: %s", id);
            provider.saveOaid(provider.oaid);
        } catch (Throwable th) {
            Logger.e("Identifier", th);
        }
        provider.fetched = true;
    }
}
