/*
 * Reads the id from a content provider rather than a bound service. init queries directly when the
 * market helper reports enabled, and getOaid submits a VivoFetchTask while no attempt has
 * completed. The loaded flag, checked and set under the object lock, limits each instance to a
 * single query attempt.
 */
package com.valdanor.pinduoduo.identifier.vivo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valdanor.pinduoduo.identifier.OaidProvider;
import com.valdanor.pinduoduo.identifier.OaidSupplier;
import com.valdanor.pinduoduo.oaid.interfaces.IMarketPresentUtils;
import com.valdanor.pinduoduo.oaid.proxy.Logger;
import com.valdanor.pinduoduo.oaid.proxy.MarketPresentUtils;
import com.valdanor.pinduoduo.oaid.proxy.ThreadPool;

public class VivoOaidSupplier extends OaidProvider implements OaidSupplier {
    public IMarketPresentUtils marketUtils = null;

    public Context context;

    /**
     * Volatile, so the unlocked read in getOaid sees the value set inside the synchronized
     * queryOaid.
     */
    public volatile boolean loaded;

    @Override
    public String getOaid() {
        if (null == marketUtils) {
            Logger.i("Identifier", "common interface is null");
        } else {
            // Each call before loaded is set submits another task, and the extra ones return early
            // under the lock. The value returned is whatever is stored at that moment, so an early
            // call can get null.
            if (!loaded && marketUtils.isEnable()) {
                ThreadPool.instance().computeTask("Identifier", new VivoFetchTask(this));
            }
        }
        return oaid;
    }

    public final synchronized void queryOaid(Context context) {
        if (null == context) {
            return;
        }
        if (loaded) {
            return;
        }
        final Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        // Only the value column of the first row is read.
                        oaid = cursor.getString(cursor.getColumnIndex("value"));
                        Logger.i("Identifier", "oaid is: %s", oaid);
                        saveOaid(oaid);
                        fetched = true;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            Logger.i("Identifier", e.toString());
        }
        // Set after the first attempt even when no row was found or the query threw, so a failure
        // is not retried; a null context returns before this point.
        loaded = true;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        this.marketUtils = MarketPresentUtils.instance();
        if (marketUtils != null && marketUtils.isEnable()) {
            queryOaid(context);
        }
        // fetched becomes true whether or not the query ran or found a row.
        fetched = true;
    }
}
