/*
 * Hands out suppliers for an OkHttpClient and a Gson whose base instances are created
 * asynchronously on the io scheduler, plus lazily cached executors, the main handler and JSON body
 * builders. ObjectRefs loads one base instance and keeps every supplier it hands out in a weak
 * set. When the instance arrives, it pushes the instance to each supplier, and when allClient sets
 * an override it visits each supplier again. Each supplier is built from its own modifier and the
 * override current at its creation, and gets no instance until loading completes.
 */
package com.valdanor.pinduoduo.arch.foundation.internal;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valdanor.pinduoduo.arch.foundation.AppTools;
import com.valdanor.pinduoduo.arch.foundation.BaseInfoUpdater;
import com.valdanor.pinduoduo.arch.foundation.DeviceTools;
import com.valdanor.pinduoduo.arch.foundation.Environment;
import com.valdanor.pinduoduo.arch.foundation.ResourceSupplier;
import com.valdanor.pinduoduo.arch.foundation.concurrent.Schedulers;
import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import com.valdanor.pinduoduo.arch.foundation.function.Function;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.http.OkHttpJsonBody;
import com.valdanor.pinduoduo.arch.foundation.internal.util.function.CallableSupplier;
import com.valdanor.pinduoduo.arch.foundation.internal.util.function.FunctionalSupplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.arch.foundation.util.Objects;
import com.valdanor.pinduoduo.arch.foundation.internal.support.GsonSupplier;
import com.valdanor.pinduoduo.arch.foundation.internal.support.ObjectRefsConsumer;
import com.valdanor.pinduoduo.arch.foundation.internal.support.OkHttpClientCallable;
import com.valdanor.pinduoduo.arch.foundation.internal.support.ValueSetConsumer;

import java.io.IOException;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import com.valdanor.pinduoduo.arch.foundation.internal.util.FoundationThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResourceSupplierImpl implements
        ResourceSupplier,
        BaseInfoUpdater {
    private static final long CONNECT_TIMEOUT = 15L;
    private static final long READ_TIMEOUT = 15L;
    private static final long WRITE_TIMEOUT = 15L;
    /**
     * The client is loaded by OkHttpClientCallable.INSTANCE, and the Gson by its no-argument
     * constructor used as a Callable.
     */
    private final ObjectRefs<OkHttpClient> clientRefs = new ObjectRefs<OkHttpClient>(OkHttpClientCallable.INSTANCE);
    private final ObjectRefs<Gson> gsonRefs = new ObjectRefs<Gson>(Gson::new);
    private final OkHttpJsonBody.Builder.Factory factory;
    private final Supplier<Gson> safeGson;
    /**
     * Pool with four core and four maximum threads and an unbounded queue, so a fifth task waits
     * in the queue instead of being rejected. allowCoreThreadTimeOut lets all four threads end
     * after 60 seconds idle.
     */
    private final Supplier<ExecutorService> ioExecutor = Functions.cache(new Supplier<ExecutorService>() {
        @Override
        public ExecutorService get() {
            ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new FoundationThreadFactory("io"));
            executor.allowCoreThreadTimeOut(true);
            return executor;
        }
    });
    private final Supplier<ScheduledExecutorService> scheduledExecutor = Functions.cache(new Supplier<ScheduledExecutorService>() {
        @Override
        public ScheduledExecutorService get() {
            // A single scheduler thread, so scheduled tasks run one at a time.
            return new ScheduledThreadPoolExecutor(1, new FoundationThreadFactory("scheduled"));
        }
    });

    public ResourceSupplierImpl(
            Supplier<DeviceTools> deviceSupplier,
            Supplier<AppTools> appSupplier,
            Environment environment)
    {
        // The builder factory gets a Gson supplier registered with gsonRefs under OkHttpJsonBody's
        // modifier, so it receives the loaded Gson once gsonRefs finishes.
        factory = new OkHttpJsonBody.Builder.Factory(
                deviceSupplier,
                appSupplier,
                environment,
                gsonRefs.getWith(OkHttpJsonBody.gson())
        );

        // 加载前不可用，加载后可用
        Schedulers.io().executor().execute(clientRefs);
        // Both loads run on the io scheduler, so these calls return before the client or Gson
        // exists.
        Schedulers.io().executor().execute(gsonRefs);
        // Independent of gsonRefs: it is a cached GsonSupplier, not fed by the async load.
        safeGson = Functions.cache(GsonSupplier.INSTANCE);
    }

    @Override
    public BaseInfoUpdater allClient(Function<OkHttpClient, OkHttpClient> clientWrapper) {
        // Reaches every supplier still held in clientRefs' weak set, including the shared
        // no-modifier one, and suppliers created later.
        clientRefs.override(Objects.requireNonNull(clientWrapper));
        return this;
    }

    @Override
    public Supplier<OkHttpClient> clientWith(
            @Nullable Function<OkHttpClient, OkHttpClient> clientWrapper)
    {
        // A null wrapper returns the one shared supplier with no modifier instead of creating a
        // new one.
        return clientRefs.getWith(clientWrapper);
    }

    @Override
    public Supplier<Gson> gsonWith(@Nullable Function<Gson, Gson> gsonWrapper) {
        return gsonRefs.getWith(gsonWrapper);
    }

    @Override
    public Handler main() {
        return Schedulers.mainHandler();
    }

    @Override
    public Supplier<ExecutorService> io() {
        return ioExecutor;
    }

    @Override
    public Supplier<ScheduledExecutorService> scheduledSingle() {
        return scheduledExecutor;
    }

    @Override
    public JsonBodyBuilder newJsonBuilder() {
        return factory.create();
    }

    @Override
    public Supplier<Gson> safeGson() {
        return safeGson;
    }

    /**
     * 异步加载实例，并分发给所有弱引用持有的 Supplier
     */
    public static class ObjectRefs<T> implements Runnable
    {
        /**
         * Shared supplier for callers with no modifier; it is put into the set in the constructor,
         * so it receives the instance and overrides like any other.
         */
        public final FunctionalSupplier<T> nullSupplier = new FunctionalSupplier<>(
                Functions.identity(),
                Functions.identity());
        /**
         * Weak keys: a supplier no longer referenced elsewhere drops out of the set and stops
         * receiving updates.
         */
        public final WeakRefSet<FunctionalSupplier<T>> set = new WeakRefSet<>();
        /**
         * Stays null until the load's onResult calls setInstance.
         */
        public T t;
        public Function<T, T> overrideFunc = Functions.identity();
        /**
         * The load task; run clears it after the first call, so run must be called only once,
         * since a second call throws NullPointerException.
         */
        public Runnable r;

        public ObjectRefs(Callable<T> supplier) {
            r = new CallableSupplier<T>(
                    supplier
            ) {
                @Override
                public void onResult(T t) {
                    ObjectRefs.this.setInstance(t);
                }
            };
            set.put(nullSupplier);
        }

        /**
         * Locks the same monitor as setInstance and override, so a new supplier either sees the
         * instance here or is already in the set when setInstance visits it; no update is missed.
         */
        public synchronized FunctionalSupplier<T> getWith(@Nullable Function<T, T> modifier) {
            if (modifier == null) {
                return nullSupplier;
            }
            FunctionalSupplier<T> supplier = new FunctionalSupplier<>(
                    modifier,
                    overrideFunc
            );

            // apply immediately
            T instance = this.t;
            // If loading has not finished, the supplier is left unset and gets the value later
            // from setInstance.
            if (instance != null) {
                supplier.set(instance);
            }
            return set.put(supplier);
        }

        public synchronized void override(Function<T, T> modifier) {
            // Stored first so suppliers created after this call are built with the new override
            // too.
            overrideFunc = modifier;
            set.accept(
                    new ObjectRefsConsumer(
                            this
                    )
            );
        }

        public synchronized void setInstance(T instance) {
            // Assigned before visiting the set, so a getWith that runs afterwards applies the
            // instance at once.
            this.t = instance;
            set.accept(
                    new ValueSetConsumer(instance)
            );
        }

        @Override
        public void run() {
            r.run();
            r = null;
        }

        public static class WeakRefSet<T>
        {
            /**
             * A WeakHashMap used as a weak set; the value is only a placeholder, and just the keys
             * matter.
             */
            final private WeakHashMap<T, WeakRefSet<T>> map = new WeakHashMap<>();

            public T put(T t) {
                // WeakHashMap is not synchronized, so put and iteration share this lock.
                synchronized (map) {
                    map.put(t, this);
                    return t;
                }
            }

            public void accept(Consumer<T> consumer) {
                synchronized (map) {
                    // The consumer runs while the lock is held; it must not add to this same set,
                    // or iteration fails with ConcurrentModificationException.
                    for (T item : map.keySet()) {
                        consumer.accept(item);
                    }
                }
            }
        }
    }

    public static class SecurityInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // Turns a SecurityException thrown while the request proceeds into an IOException, so
            // OkHttp callers handle it on their normal I/O failure path.
            try {
                Request from = chain.request();
                return chain.proceed(from);
            }
            catch (SecurityException securityException) {
                throw new IOException(securityException);
            }
        }
    }
}
