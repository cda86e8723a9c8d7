/*
 * Contract for an OAID source: init starts retrieval and getOaid reads the result.
 */
package com.valdanor.pinduoduo.identifier;

import android.content.Context;

public interface OaidSupplier {
    void init(Context context);

    String getOaid();
}
