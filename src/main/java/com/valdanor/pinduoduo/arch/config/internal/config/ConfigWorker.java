/*
 * Keeps the app's remote configuration in sync with a server through two task queues. The common
 * queue fetches a manifest, keeps its "default" entry, and gets new config bytes either by
 * patching the locally stored raw config or by a full download; the bytes must pass an md5 check
 * before they are applied. The gray queue fetches per-user overrides after a random delay. Applied
 * data goes through applyRawConfig, which persists the bytes in RawConfigStore and records cv and
 * version in the key-value store. applyConfigMaps then writes the stores and posts change events.
 * updateState and updateResult are shared outer fields that each common run sets, reports and
 * resets.
 */
package com.valdanor.pinduoduo.arch.config.internal.config;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valdanor.pinduoduo.arch.foundation.Environment;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.Loggers;
import com.valdanor.pinduoduo.arch.foundation.concurrent.Schedulers;
import com.valdanor.pinduoduo.arch.foundation.concurrent.Valuable;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.IOUtils;
import com.valdanor.pinduoduo.arch.foundation.util.Objects;
import com.valdanor.pinduoduo.arch.foundation.util.Optional;

import app.lib.arch.config.http.HttpCall;
import app.lib.arch.config.http.HttpResponse;
import app.lib.arch.config.remote.internal.ConfigContext;
import app.lib.arch.config.remote.internal.ConfigUtils;
import app.lib.arch.config.remote.internal.event.ConfigChangedEvent;
import app.lib.arch.config.remote.internal.event.ConfigVersionEvent;
import app.lib.arch.config.remote.internal.impl.DefaultComponent;
import app.lib.arch.config.remote.internal.impl.DefaultComponent.DefaultFileProvider;
import app.lib.arch.config.remote.internal.task.ConfigInterceptor;
import app.lib.arch.config.remote.internal.task.DefaultPathSupplier;
import app.lib.arch.config.remote.internal.task.GrayRequests;
import app.lib.arch.config.remote.internal.task.RetryState;
import app.lib.arch.config.remote.internal.task.TaskQueue;
import app.lib.arch.config.remote.internal.task.UpdateFlag;
import app.lib.arch.config.remote.stat.report.ConfigStatReporter;
import app.lib.arch.foundation.log.util.CoroutineUtils;
import app.lib.common.binary.diff.patch.PatchUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import k.p;
import k.s;
import k.t;

import okhttp3.HttpUrl;

public class ConfigWorker {
    /**
     * One static interceptor is added to every HttpCall built here: the manifest request, the
     * patch download and the full download.
     */
    public static final ConfigInterceptor interceptor = new ConfigInterceptor();
    public final TaskQueue grayQueue = new TaskQueue();
    public final TaskQueue commonQueue = new TaskQueue();
    public final Supplier<ScheduledExecutorService> scheduledExecutor = Foundation.instance().resourceSupplier().scheduledSingle();
    public final Loggers.TagLogger logger = CoroutineUtils.newTagLogger("RemoteConfig.ConfigWorker");
    public final Supplier<String> pathSupplier;
    /**
     * Versioned tasks add their version here unless the run ended with an IOException or a
     * non-success HTTP status, so successes are included; the set is synchronized because tasks
     * run on io threads.
     */
    public final Set<Long> failedVersions = Collections.synchronizedSet(new HashSet());
    public final Environment environment = Foundation.instance().environment();

    public final RawConfigStore rawStore;
    public final ConfigContext.Component component;
    /**
     * Both fields read "none_state" between runs. A common run moves them through not_update,
     * require_update, check_failure and the update_* results, then reports them and resets them.
     */
    public String updateState = "none_state";
    public String updateResult = "none_state";

    /**
     * Manifest entry parsed from short JSON keys. diff maps a previous cv to a patch URL, md5
     * checks whichever bytes are finally produced, and cvv is the numeric header version that is
     * persisted.
     */
    public static class CItem {
        @SerializedName("m")
        public String md5;
        @SerializedName("u")
        public String url;
        @SerializedName("d")
        public Map<String, String> diff;
        @SerializedName("v")
        public String cv;
        @SerializedName("cvv")
        public Long cvv;

        @Override
        public String toString() {
            return "CItem{" +
                    "cvv=" + null +
                    ", cv='" + null + '\'' +
                    ", url='" + null + '\'' +
                    ", md5='" + null + '\'' +
                    ", diff=" + diff +
                    '}';
        }
    }

    public ConfigWorker(ConfigContext.Component component) {
        this.component = component;
        this.pathSupplier = DefaultPathSupplier.INSTANCE;
        this.rawStore = new RawConfigStore();
    }

    /**
     * The Boolean held by this reference is a cancel flag. It starts false, only cancel(null) sets
     * it, and run and workingSucceed check it so a cancelled task neither sends its request nor
     * applies data.
     */
    public class NoneGrayConfigTask extends AtomicReference<Boolean> implements TaskQueue.Task, Runnable {
        @Nullable
        public Long ver;
        public RetryState safe = new RetryState();

        public NoneGrayConfigTask(@Nullable Long ver) {
            super(Boolean.FALSE);
            this.ver = ver;
        }

        /**
         * With an explicit version, the host comes from config key "v.configV2.host" and falls
         * back to the default when empty or unparsable by HttpUrl; ver 1234 yields host +
         * "00001234.gz". Without a version, the latest manifest is requested with a minute-aligned
         * query_time.
         */
        private String toRealUrl() {
            if (this.ver != null) {
                String def = "https://cdn.config.example/app_config/v2/";
                String host = ((String) ((DefaultComponent) component).configs().get("v.configV2.host", def));
                if (host.isEmpty() || HttpUrl.parse(host) == null) {
                    host = def;
                }
                return host + String.format(Locale.getDefault(), "%08d", this.ver) + ".gz";
            } else {
                long now = System.currentTimeMillis() / 1000;
                // Rounds down to the minute, e.g. now=125 becomes 120, so every request within the
                // same minute uses an identical URL.
                now = now - (now % 60);
                return "https://cdn.config.example/app_config/v2/" + pathSupplier.get() +
                        (environment.isProd() ? "prod" : "test") + ".gz" + "?query_time=" + now;
            }
        }

        private String curCv() {
            return ((DefaultComponent) component).kv().getString("local_cv");
        }

        /**
         * Returns true when no update is needed or new data was applied, and false when neither
         * the patch nor the full download produced bytes with a matching md5.
         */
        private boolean onCItem(CItem item) throws IOException {
            String curCv = curCv();
            // An unversioned manifest older than the stored config_header_ver is ignored. A
            // missing cvv throws on unboxing here and ends up in run's RuntimeException handler.
            if (this.ver == null && item.cvv < ((DefaultComponent) component).kv().getLong("config_header_ver", 0L)) {
                logger.w("ver:null and item.cvv < curVer");
                updateState = "not_update";
                return true;
            } else if (Objects.equals(curCv, item.cv)) {
                logger.w("curCv == item.cv");
                updateState = "not_update";
                // Same cv means the content is unchanged; passing null data makes applyRawConfig
                // skip the raw write and only record cvv.
                workingSucceed(null, null, item.cvv);
                return true;
            }
            updateState = "require_update";
            byte[] data;

            data = null;
            String patchUrl;
            HttpCall.Builder request;
            // The patch path needs both a diff entry for the current cv and an existing raw file.
            // Any failure leaves data null, which falls through to the full download below.
            if ((patchUrl = item.diff.get(curCv)) != null) {
                try {
                    byte[] raw = rawStore.readRawData();
                    if (raw != null) {
                        // Apply Patch
                        request = HttpCall.newBuilder(patchUrl);
                        request.interceptors.add(Objects.requireNonNull(interceptor, "interceptor == null"));
                        data = PatchUtils.applyPatch(raw, new HttpCall(request).call.J().g.a());
                    }
                } catch (IOException e) {
                    updateResult = "update_failure";
                    logger.w("io exception");
                } catch (Exception e) {
                    logger.w(e, "Apply patch failed");
                    updateResult = "update_failure";
                }
                // Patched bytes with a wrong md5 are discarded, which forces the full download.
                if (data != null && !ConfigUtils.checkMd5(data, item.md5)) {
                    logger.w("patchUrl md5 failure");
                    updateState = "check_failure";
                    data = null;
                }
            }

            // Unlike patch errors, an IOException from the full download is not caught here and
            // propagates to run.
            if (data == null) {
                // Apply Full Config
                request = HttpCall.newBuilder(item.url);
                request.interceptors.add(Objects.requireNonNull(interceptor, "interceptor == null"));
                data = new HttpCall(request).call.J().g.a();
                if (!ConfigUtils.checkMd5(data, item.md5)) {
                    data = null;
                    logger.w("url md5 failure");
                    updateState = "check_failure";
                }
            }

            if (data != null) {
                updateResult = "update_success";
                workingSucceed(data, item.cv, item.cvv);
            }

            return data != null;
        }

        private void workingSucceed(@Nullable byte[] data, @Nullable String cv, long cvv) throws IOException {
            // Once cancelled, a late result is dropped instead of overwriting newer state.
            if (get()) {
                return;
            }
            applyRawConfig(true, data, cv, cvv);
        }

        @Override
        public boolean cancel(TaskQueue.Task queue) {
            // Only a null argument cancels; any other task passed in returns false and leaves the
            // flag untouched.
            if (queue == null) {
                set(true);
                return true;
            }
            return false;
        }

        @Override
        public void run() {
            logger.i("Begin Common task with ver %s", ver);
            // The flag is cleared when the run starts and set true after finish only if this run's
            // result was update_success.
            UpdateFlag.getInstance().set(false);
            updateState = "require_update";
            boolean shouldDelay = false;
            final String url = toRealUrl();
            try {
                if (this.ver != null) {
                    safe.check(this.ver);
                }
                if (get()) {
                    return;
                }
                final HttpCall.Builder request = HttpCall.newBuilder(url);
                // no-store asks caches not to keep the manifest, so each run sees a current copy.
                request.requestBuilder.c.a("Cache-Control", "no-store");
                request.interceptors.add(Objects.requireNonNull(interceptor, "interceptor == null"));
                HttpResponse<Map<String, CItem>> response = new HttpCall(request)
                        .execute(new TypeToken<Map<String, CItem>>() {
                        }.getType());
                if (response.isSuccessful()) {
                    // Only the "default" entry is used. If it is missing, nothing is applied and
                    // updateResult stays none_state.
                    Optional<CItem> optional = Optional.ofNullable(response.body)
                            .map(items -> items.get("default"));
                    if (optional.isPresent()) {
                        CItem item = optional.get();
                        // A null diff is replaced with an empty map so diff.get in onCItem cannot
                        // throw.
                        if (item.diff == null)
                            item.diff = Collections.emptyMap();
                        onCItem(item);
                    }
                } else {
                    // Non-success statuses and IOExceptions set shouldDelay; a RuntimeException
                    // does not, so that version is still added to failedVersions.
                    shouldDelay = true;
                    updateResult = "update_failure";
                    logger.w("Unexpected %s, body: %s", response.rawResponse, response.errorBody);
                }
            } catch (IOException e) {
                updateResult = "update_failure";
                logger.w(e, "Failed on clist: %s", url);
                shouldDelay = true;
            } catch (RuntimeException e) {
                logger.e(e, "Unexpected Exception on clist: %s", url);
                updateResult = "update_failure";
            }

            // Retry bookkeeping: a run for the same version as lastVersion increments attempts; a
            // different version stores it and resets attempts to 0.
            if (ver != null) {
                if (!shouldDelay) {
                    failedVersions.add(this.ver);
                }
                RetryState safe = this.safe;
                long verInt64 = (long) this.ver;
                if (verInt64 == safe.lastVersion) {
                    safe.attempts = safe.attempts + 1;
                } else {
                    safe.lastVersion = verInt64;
                    safe.attempts = 0;
                }
            }
            // The queue is finished before the stats report, and the shared state is reset
            // afterwards so the next run starts from none_state.
            commonQueue.finish(this);
            if (Objects.equals(updateResult, "update_success")) {
                UpdateFlag.getInstance().set(true);
            }
            ConfigStatReporter.getInstance().report(updateState, updateResult);
            updateState = "none_state";
            updateResult = "none_state";
            logger.i("dispatch config stat event successful");
        }

        @Override
        public void start(TaskQueue queue) {
            // Runs the task on the io scheduler rather than on the caller's thread.
            Valuable.run(this, Schedulers.io());
        }
    }

    /**
     * The reference holds the task's phase. The class object means not yet scheduled, a
     * ScheduledFuture means waiting, an HttpCall means the request is in flight, and null means
     * cancelled.
     */
    public class GrayConfigTask extends AtomicReference<Object> implements TaskQueue.Task, Runnable {
        /**
         * Creation time on the elapsedRealtime clock; time already spent waiting in the queue is
         * subtracted from the random delay.
         */
        public long millis = SystemClock.elapsedRealtime();
        public final boolean immediate;

        public GrayConfigTask(boolean immediate) {
            super(GrayConfigTask.class);
            this.immediate = immediate;
        }

        @Override
        public boolean cancel(TaskQueue.Task queue) {
            if (queue != null) {
                return false;
            }
            // getAndSet(null) marks the task cancelled and hands back whatever is pending, so that
            // exact future or call is cancelled.
            Object last = getAndSet(null);
            if (last instanceof ScheduledFuture) {
                ((ScheduledFuture) last).cancel(false);
            } else if (last instanceof HttpCall) {
                ((HttpCall) last).call.cancel();
            }
            return true;
        }

        public long computeDelayedMillis() {
            // Random delay of up to five minutes minus time since creation. For example, random
            // 0.5 gives 150000 ms, and with 60000 ms already elapsed the result is 90000. Negative
            // results and immediate tasks use 0.
            long delayedMillis = (long) ((Math.random() * 5 * 60) * 1000) - (SystemClock.elapsedRealtime() - millis);
            if (immediate || delayedMillis < 0) {
                delayedMillis = 0;
            }
            return delayedMillis;
        }

        @Override
        public void run() {
            logger.i("Do run gray task");
            Object last;
            // the class marker stays until start() has stored the scheduled future
            do {
                last = get();
            } while (last == GrayConfigTask.class);
            // Null means cancel ran first, so no request is made.
            if (last == null) return;
            String uid = (String) ((DefaultComponent) component).kv().getString("cur_uid");
            Supplier<String> supplier = pathSupplier;
            final HttpCall request = GrayRequests.create(uid);
            // The swap only succeeds if the state is still the value read above, so a cancel in
            // between prevents the request from being sent.
            if (compareAndSet(last, request)) {
                request.enqueue(new HttpCall.Callback<GrayConfigEntity>() {
                    @Override
                    public void onFailure(IOException e) {
                        logger.e(e, "Get gray config failed. " + e.getMessage());
                        grayQueue.finish(GrayConfigTask.this);
                    }

                    @Override
                    public void onResponse(HttpResponse<GrayConfigEntity> response) {
                        GrayConfigEntity entity = response.body;
                        // An invalid response is only logged. Both callbacks finish the gray queue
                        // so the next gray task can start.
                        if (!response.isSuccessful() || entity == null || entity.grays == null) {
                            logger.e("Illegal Gray Response: %s, error body: %s", response.rawResponse, response.errorBody);
                        } else {
                            logger.i("Gray entity: %s", entity);
                            // Gray values go into configs() with notification, while common-task
                            // values go into localStore.
                            applyConfigMaps(true, null, entity.grays);
                        }
                        grayQueue.finish(GrayConfigTask.this);
                    }
                });
            }
        }

        @Override
        public void start(TaskQueue queue) {
            logger.i("Begin gray task");
            // Schedules only from the initial marker. If the swap to the future fails, cancel has
            // already run, so the future just created is cancelled.
            if (get() == GrayConfigTask.class) {
                Class<GrayConfigTask> noop = GrayConfigTask.class;
                long millis = computeDelayedMillis();
                ScheduledFuture<?> future = scheduledExecutor.get().schedule(this, millis, TimeUnit.MILLISECONDS);
                if (!compareAndSet(noop, future)) {
                    future.cancel(false);
                }
            }
        }
    }

    public static class GrayConfigEntity {
        @SerializedName("grays")
        public Map<String, String> grays;

        @Override
        public String toString() {
            return "GrayConfigEntity{" +
                    "grays=" + null + '}';
        }
    }

    /**
     * Starts one unversioned common task and one delayed gray task.
     */
    public void startTasks() {
        commonQueue.enqueue(new NoneGrayConfigTask(null));
        grayQueue.enqueue(new GrayConfigTask(false));
    }

    /**
     * Writes are done under the lock on this worker, with snapshots taken before and after so only
     * real differences are notified. For example, before {a:1,b:2} and after {a:1,b:3,c:4} report
     * keys b and c. The changed map carries keys only, with null values, and the event is posted
     * outside the lock.
     */
    public void applyConfigMaps(final boolean shouldNotify,
                                @Nullable final Map<String, String> clistMap,
                                @Nullable final Map<String, String> grayMap) {
        if (clistMap != null || grayMap != null) {
            Map<String, String> before = null, after = null;
            synchronized (this) {
                if (shouldNotify) {
                    before = ((DefaultComponent) component).configs().snapshot(false);
                }
                if (clistMap != null)
                    ((DefaultComponent) component).storeSupplier.get().localStore.putAll(clistMap);
                if (grayMap != null)
                    ((DefaultComponent) component).configs().putAll(grayMap);
                if (shouldNotify) {
                    after = ((DefaultComponent) component).configs().snapshot(true);
                }
            }
            if (shouldNotify) {
                Set<String> keys = new HashSet<>(before.keySet());
                keys.addAll(after.keySet());
                HashMap<String, String> changed = new HashMap<>();
                for (String key : keys) {
                    if (!Objects.equals(before.get(key), after.get(key))) {
                        changed.put(key, null);
                    }
                }
                if (!changed.isEmpty()) {
                    ((DefaultComponent) component).eventBus.post(new ConfigChangedEvent(changed));
                }
            }
        }
    }

    /**
     * Parses the bytes, persists them, applies the map and then saves local_cv. config_header_ver
     * is always written, even with null data, and the version event is posted with type 2 when
     * notifying.
     */
    public void applyRawConfig(boolean shouldNotify, @Nullable byte[] rawData,
                               @Nullable String cv, long cvv) throws IOException {
        if (rawData != null) {
            @SuppressWarnings("unchecked")
            Map<String, String> clistMap = Foundation.instance().resourceSupplier().safeGson().get().fromJson(new String(rawData),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            // updateRawData also locks on the store, so this is a re-entrant lock shared with
            // readRawData.
            synchronized (rawStore) {
                rawStore.updateRawData(rawData);
            }
            applyConfigMaps(shouldNotify, clistMap, null);
            ((DefaultComponent) component).kv().putString("local_cv", cv);
        }
        ((DefaultComponent) component).kv().putString("config_header_ver", Long.toString(cvv));
        if (shouldNotify) {
            ((DefaultComponent) component).eventBus.post(new ConfigVersionEvent(String.valueOf(cvv), 2));
        }
    }

    /**
     * Persists the last applied raw config in "config_raw_data.txt" as the base for patches. Both
     * methods lock on the store instance so a read never sees a partial write.
     */
    public class RawConfigStore {
        @Nullable
        public byte[] readRawData() throws IOException {
            synchronized (this) {
                File asset = ((DefaultFileProvider) ((DefaultComponent) component).fileProvider).getFile("config_raw_data.txt");
                // A missing file returns null, which makes onCItem skip the patch path.
                if (asset.exists()) {
                    t source = new t(p.g(asset));
                    try {
                        return source.m();
                    } finally {
                        // The source is closed even when the read throws.
                        IOUtils.closeQuietly(source);
                    }
                }
            }
            return null;
        }

        private void updateRawData(final byte[] rawData) throws IOException {
            synchronized (this) {
                File asset = ((DefaultFileProvider) ((DefaultComponent) component).fileProvider).getFile("config_raw_data.txt");
                // The file is overwritten as a whole with the new bytes.
                s sink = new s(p.d(asset));
                sink.write(rawData);
                sink.close();
            }
        }
    }
}
