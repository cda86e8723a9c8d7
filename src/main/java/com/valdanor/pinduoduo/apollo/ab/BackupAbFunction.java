/*
 * Serves built-in fallback AB flag values as a function from a key to a Supplier<Boolean>. On its
 * first read, apply loads a map from BackupAbMap through Functions.cache: the test map outside
 * production, the online map in production. It then looks the key up and wraps a hit in a constant
 * supplier. Loading a non-empty map also replaces the static uidTypeKeys set, and apply reads the
 * map before checking that set, so the set is filled by then. A load failure is logged, reported
 * as BackupParseError and becomes an empty map.
 */
package com.valdanor.pinduoduo.apollo.ab;

import android.os.Looper;
import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.apt.ab.BackupAbMap;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Function;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.task.ReportUtils;
import app.obtedor.util.PapmUtils;
import app.util.StringHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class BackupAbFunction implements Function<String, Supplier<Boolean>> {

    private static final String LOG_TAG = "Apollo.BackupABFunction";

    /**
     * Guards the backup maps' first read.
     */
    public static final Object LOCK = new Object();
    /**
     * Counts apply calls for logging: getAndIncrement yields 0 through 10 for the first eleven
     * calls, which pass the <= check, so exactly eleven reads are logged.
     */
    public final AtomicInteger callCount = new AtomicInteger(0);

    private static final int PRINT_LOG_MAX_COUNT = 10;

    public Supplier<Map<String, Boolean>> abMapSupplier = Functions.cache(new Supplier<Map<String, Boolean>>() {
        @Override
        public Map<String, Boolean> get() {
            long startTime = System.currentTimeMillis();
            Map<String, Boolean> result;
            try {
                // The environment check picks the data set; the same choice decides which uid key
                // list is loaded below.
                boolean prod = Foundation.instance().environment().isProd();
                if (!prod) {
                    result = BackupAbMap.getTestAbMap();
                } else {
                    result = BackupAbMap.getAbMap();
                }
                // An empty map skips timing and uid key setup and is replaced by
                // Collections.emptyMap(), leaving uidTypeKeys as it was.
                if (!result.isEmpty()) {
                    if (!prod) {
                        uidTypeKeys = BackupAbMap.getTestUidAbKeys();
                        BackupAbMap.getMallIdAbKeys();
                    } else {
                        uidTypeKeys = BackupAbMap.getUidAbKeys();
                        BackupAbMap.getTestMallIdAbKeys();
                    }
                    long costTime = System.currentTimeMillis() - startTime;
                    Logger.i(LOG_TAG, "backup ab get from map: " + costTime + " size: " + result.size() + " uidTypeSet size: " + uidTypeKeys.size());
                    ReportUtils.reportCostTimeAsync("ab-buildin-new", costTime);
                } else {
                    result = Collections.emptyMap();
                }
            } catch (Throwable e) {
                Logger.e(LOG_TAG, "BackupABFunction supplier exception ", e);
                // Any exception, including one from BackupAbMap or the environment lookup, is
                // reported with the BackupParseError code and the exception message.
                PapmUtils.reportErrorCode(ErrorCode.BackupParseError.code, StringHelper.builderFrom("BackupABFunction parse failed ")
                        .append(e.getMessage()).toString(), null, null);
                result = Collections.emptyMap();
            }
            return result;
        }
    });

    /**
     * Shared by all instances and reassigned, not added to, each time a non-empty backup map
     * loads.
     */
    public static Set<String> uidTypeKeys = new HashSet<>();

    /**
     * Version of the built-in data, chosen by the same production check as the map; its load time
     * is logged and reported asynchronously.
     */
    public Supplier<Long> versionSupplier = Functions.cache(new Supplier<Long>() {
        @Override
        public Long get() {
            long startTime = System.currentTimeMillis();
            boolean prod = Foundation.instance().environment().isProd();
            long result = !prod ? BackupAbMap.getTestVersion() : BackupAbMap.getOnlineVersion();
            long costTime = System.currentTimeMillis() - startTime;
            Logger.i(LOG_TAG, "BackupABVer cost time: " + costTime);
            ReportUtils.reportCostTimeAsync("ab-ver-parse", costTime);
            return result;
        }
    });

    static {
        new HashSet<>();
    }

    @Override
    public Supplier<Boolean> apply(String key) {
        Boolean value;
        if (callCount.getAndIncrement() <= PRINT_LOG_MAX_COUNT) {
            Logger.i(LOG_TAG, "Read ab: %s. isMainThread: %s", key, Looper.getMainLooper() == Looper.myLooper());
        }
        Map<String, Boolean> abMap = abMapSupplier.get();
        value = abMap.get(key);
        // Uid-scoped keys are not served from the backup map while no uid is available.
        if (uidTypeKeys.contains(key) && TextUtils.isEmpty(RemoteConfig.provider.getClientId())) {
            value = null;
        }

        // Returning null rather than a supplier of false tells the caller the backup has no answer
        // for this key.
        if (value != null) {
            return Functions.just(value);
        } else {
            return null;
        }
    }
}
