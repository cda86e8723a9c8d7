/*
 * Picks which JSON body builder to use from the provider's removeFoundation flag: either
 * VitaHttpJsonBody's own builder or the Foundation resource supplier's builder. It logs how long
 * creating the builder took. The return type is Object because either builder may be returned, so
 * callers must cast.
 */
package com.valdanor.pinduoduo.arch.vita.http;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.ResourceSupplier;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;

public class VitaJsonBodyUtils {
    private static final String TAG = "Vita.JsonBodyUtils";

    public static Object generateJsonBodyBuilder() {
        Logger.i(TAG, "generate http json body");
        long start = System.currentTimeMillis();

        if (VitaContext.getVitaProvider().removeFoundation()) {
            VitaHttpJsonBody.JsonBodyBuilder builder = VitaHttpJsonBody.Builder.newJsonBuilder();
            Logger.i(TAG, "new builder cost %s", System.currentTimeMillis() - start);
            return builder;
        }

        ResourceSupplier.JsonBodyBuilder builder = Foundation.instance().resourceSupplier().newJsonBuilder();

        Logger.i(TAG, "foundation builder cost %s", System.currentTimeMillis() - start);
        return builder;
    }
}
