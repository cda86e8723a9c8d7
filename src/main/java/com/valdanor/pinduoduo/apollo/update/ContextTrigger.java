/*
 * Base for a config trigger that holds six stores, each built by a supplier wrapped in
 * Functions.cache and read back through the getters. The constructor sets up these suppliers and
 * reads a key into uid. It times this setup, then logs the cost and reports it asynchronously
 * under "context_trigger". Subclasses implement three change hooks. UpdateTrigger calls
 * onConfigChanged when a non-UID property changes. checkAccount turns an ABItem supplier into a
 * supplier fixed at the item's value at the moment of the call.
 */
package com.valdanor.pinduoduo.apollo.update;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.apollo.internal.ConfigTask;
import com.valdanor.pinduoduo.apollo.ab.ABItem;
import com.valdanor.pinduoduo.apollo.ab.AbNewStore;
import com.valdanor.pinduoduo.apollo.ab.BackupAbFunction;
import com.valdanor.pinduoduo.apollo.abexp.AbExpNewStore;
import com.valdanor.pinduoduo.apollo.abexp.ExpRegistry;
import com.valdanor.pinduoduo.apollo.abexp.ExpTrackConfigs;
import com.valdanor.pinduoduo.apollo.store.ExpCommonStore;
import com.valdanor.pinduoduo.apollo.task.ReportUtils;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.config.internal.dispatch.EventDispatcher;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;

import app.obtedor.util.PapmUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public abstract class ContextTrigger implements ConfigTask, ConfigTask.Callback2 {

    public final EventDispatcher dispatcher;
    public final Object lock = new Object();
    public boolean enabled = true;
    public boolean busy = false;
    public final Supplier<ExpCommonStore> monitorSupplier;
    public final Supplier<BackupAbFunction> accountSupplier;
    public final Supplier<AbNewStore> abSupplier;
    public final Supplier<AbExpNewStore> expSupplier;
    public final Supplier<ExpTrackConfigs> storageSupplier;
    public final Supplier<ExpRegistry> tagSupplier;
    /**
     * Set once in the constructor from ConfigUtils.upgradedFlagKey(); not final, so other code may
     * replace it.
     */
    public String uid;

    public ContextTrigger(EventDispatcher eventDispatcher) {
        // The start is taken before any setup, so the reported cost covers Foundation.instance()
        // and creating all six suppliers.
        long start = System.currentTimeMillis();
        this.dispatcher = eventDispatcher;
        // The return value is unused here; only the call is made.
        Foundation.instance();

        this.monitorSupplier = Functions.cache(new Supplier<ExpCommonStore>() {
            @Override
            public ExpCommonStore get() {
                return new ExpCommonStore();
            }
        });
        this.accountSupplier = Functions.cache(new Supplier<BackupAbFunction>() {
            @Override
            public BackupAbFunction get() {
                // Reading the static field makes sure the class is initialised first.
                Object classLock = BackupAbFunction.LOCK;
                // As with the constructor's call, the returned value is discarded.
                Foundation.instance().app();
                return new BackupAbFunction();
            }
        });
        this.abSupplier = Functions.cache(new Supplier<AbNewStore>() {
            @Override
            public AbNewStore get() {
                return new AbNewStore();
            }
        });
        this.expSupplier = Functions.cache(new Supplier<AbExpNewStore>() {
            @Override
            public AbExpNewStore get() {
                return new AbExpNewStore();
            }
        });
        this.storageSupplier = Functions.cache(new Supplier<ExpTrackConfigs>() {
            public ExpTrackConfigs get() {
                return new ExpTrackConfigs();
            }
        });
        this.tagSupplier = Functions.cache(new Supplier<ExpRegistry>() {
            @Override
            public ExpRegistry get() {
                return new ExpRegistry();
            }
        });

        uid = ConfigUtils.upgradedFlagKey();

        // Elapsed milliseconds, which are both logged and reported.
        long d = System.currentTimeMillis() - start;
        Logger.i("Apollo.ContextTrigger", "ContextTrigger init cost time: " + d);
        ReportUtils.reportCostTimeAsync("context_trigger", d);
    }

    /**
     * UpdateTrigger calls this with null list and type and the property's old value as ab.
     */
    public abstract void onConfigChanged(@Nullable List<String> paramList, @Nullable Long type, String ab);

    public abstract void onRefresh();

    public abstract void onKeyChanged(String source);


    /**
     * Returns null when no supplier or no item is available; otherwise returns a supplier fixed at
     * the item's value, or at null if reading the item threw.
     */
    public final Supplier<Boolean> checkAccount(String abKey, final Supplier<ABItem> abSupplier) {
        Boolean state = null;
        // The parameter shadows the abSupplier field. The supplier is queried here and again
        // inside the try. If it returns null the second time, requireNonNull throws and the catch
        // leaves state null, so the result is a supplier of null rather than null itself.
        if (abSupplier == null || abSupplier.get() == null) {
            return null;
        }

        try {
            ABItem item = abSupplier.get();
            Objects.requireNonNull(item);
            state = item.value;
        } catch (Throwable t) {
            // The failure is logged and reported with error code GetAbException. The ab_key is the
            // one the caller passed. report_error is the exception message, which may be null;
            // HashMap accepts that.
            Logger.e("Apollo.ContextTrigger", "checkAccount exception", t);
            final HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("ab_key", abKey);
            hashMap.put("report_error", t.getMessage());
            PapmUtils.reportErrorCode(ErrorCode.GetAbException.code, "getAbException", null, hashMap);
        }
        // The value is copied into a final local so the returned supplier keeps this snapshot and
        // never reads the ABItem again.
        final Boolean result = state;
        return new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return result;
            }

        };
    }

    public final ExpCommonStore getCommonStore() {
        return this.monitorSupplier.get();
    }

    /**
     * Unlike getCommonStore and getExpRegistry, this getter and getAbStore are not final, so
     * subclasses may override them.
     */
    public AbExpNewStore getAbExpStore() {
        return this.expSupplier.get();
    }

    public AbNewStore getAbStore() {
        return this.abSupplier.get();
    }

    public final ExpRegistry getExpRegistry() {
        return this.tagSupplier.get();
    }
}
