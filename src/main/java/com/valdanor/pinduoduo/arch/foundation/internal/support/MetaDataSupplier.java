/*
 * Extracts the metaData bundle from the ApplicationInfo held by a Valuable, and never returns
 * null.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.valdanor.pinduoduo.arch.foundation.concurrent.Valuable;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public final class MetaDataSupplier implements Supplier {

    public final Valuable valuable;

    public MetaDataSupplier(Valuable valuable) {
        this.valuable = valuable;
    }

    @Override
    public Object get() {
        Bundle bundle = null;
        try {
            // A failing valuable.get() and a value that is not an ApplicationInfo are both caught
            // as Exception. The metaData field itself is null when the info was fetched without
            // GET_META_DATA.
            bundle = ((ApplicationInfo) valuable.get()).metaData;
        } catch (Exception e) {
            // falls back to an empty bundle below
        }
        // The shared Bundle.EMPTY is returned, so callers can read it without a null check.
        return bundle == null ? Bundle.EMPTY : bundle;
    }
}
