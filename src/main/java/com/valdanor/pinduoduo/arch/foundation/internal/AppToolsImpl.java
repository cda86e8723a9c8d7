/*
 * Supplies application facts such as metadata, process, version, channel and packaging data for an
 * Application, wired once in the constructor from wrapped suppliers and Valuable pipelines.
 * Application and package info feed the metadata and version suppliers. A SparseArray of buffers
 * from SignatureIdsCallable is split into a parsed JSON basic block and a length-prefixed dynamic
 * string, and the channel is derived from the basic block. Foreground state and app-state
 * listeners share one list with FoundationLifecycleCallback, which is registered on the
 * Application during construction.
 */
package com.valdanor.pinduoduo.arch.foundation.internal;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.SparseArray;

import com.valdanor.pinduoduo.arch.foundation.AppTools;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.concurrent.Valuable;
import com.valdanor.pinduoduo.arch.foundation.function.EFunction;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.arch.foundation.internal.support.ApplicationInfoCallable;
import com.valdanor.pinduoduo.arch.foundation.internal.support.ChannelFunction;
import com.valdanor.pinduoduo.arch.foundation.internal.support.InternalNoSupplier;
import com.valdanor.pinduoduo.arch.foundation.internal.support.MetaDataSupplier;
import com.valdanor.pinduoduo.arch.foundation.internal.support.PackageInfoCallable;
import com.valdanor.pinduoduo.arch.foundation.internal.support.ProcessNameSupplier;
import com.valdanor.pinduoduo.arch.foundation.internal.support.SignatureIdsCallable;
import com.valdanor.pinduoduo.arch.foundation.internal.support.SignatureIdsFallback;
import com.valdanor.pinduoduo.arch.foundation.internal.support.SubtypeSupplier;
import com.valdanor.pinduoduo.arch.foundation.internal.support.VersionCodeSupplier;
import com.valdanor.pinduoduo.arch.foundation.internal.support.VersionNameSupplier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

/**
 * The type App tools.
 */
public class AppToolsImpl extends BaseAppToolsImpl {
    /**
     * Keys into the signature SparseArray that select the basic and dynamic buffers.
     */
    private static int BASIC_ID = 419652935;
    private static int DYNAMIC_ID = 677589269;

    private static final String KEY_SUBTYPE = "volantis.subtype";
    private static final String KEY_INTERNAL_NO = "volantis.internalNo";
    private final Application app;
    private final Foundation.InitProvider provider;
    private final FoundationLifecycleCallback lifecycleCallback;
    private final Supplier<Bundle> metaData;
    private final Supplier<String> processName;

    private final Supplier<String> subtype;
    private final Supplier<Long> internalNo;
    private final Valuable<JSONObject> basic;
    private final Valuable<String> dynamic;

    private final Supplier<String> versionName;
    private final Supplier<Integer> versionCode;
    private final List<AppStateListener> appStateListeners;

    /**
     * Instantiates a new App tools.
     *
     * @param app the app
     */
    public AppToolsImpl(Foundation.InitCallback callback, Application app, Foundation.InitProvider provider) {
        this.app = app;
        this.provider = provider;
        // Copy-on-write list, so the lifecycle callback iterates over a snapshot while listeners
        // are added or removed, and iteration never throws ConcurrentModificationException.
        this.appStateListeners = new CopyOnWriteArrayList<>();
        lifecycleCallback = new FoundationLifecycleCallback(appStateListeners);
        app.registerActivityLifecycleCallbacks(lifecycleCallback);

        Valuable<ApplicationInfo> appInfo = Valuable.call(new ApplicationInfoCallable(app));
        Valuable<PackageInfo> pkgInfo = Valuable.call(new PackageInfoCallable(app));

        metaData = Functions.cache(new MetaDataSupplier(appInfo));
        subtype = Functions.cache(new SubtypeSupplier(this));
        internalNo = Functions.cache(new InternalNoSupplier(this));

        // Errors raised by SignatureIdsCallable are handed to SignatureIdsFallback, built from the
        // init callback. Both basic and dynamic derive from this one Valuable.
        Valuable<SparseArray<okio.Buffer> > signatureIds = Valuable
            .call(new SignatureIdsCallable(app))
            .onErrorResume(new SignatureIdsFallback(callback));
        basic = signatureIds
                .map((EFunction<SparseArray<okio.Buffer>, JSONObject>) array -> {
                    // A missing entry yields an empty JSONObject rather than failing. A present
                    // buffer is read fully as UTF-8 and parsed, and malformed JSON throws
                    // JSONException, which EFunction lets escape into the Valuable.
                    okio.Buffer snapshot = array.get(BASIC_ID);
                    return snapshot==null?new JSONObject():new JSONObject(snapshot.readUtf8());
                })
                .forever();

        dynamic = signatureIds
            .map((EFunction<SparseArray<okio.Buffer>, String>) array -> {
                    okio.Buffer snapshot = array.get(DYNAMIC_ID);
                    if(snapshot != null) {
                        // Layout is an 8-byte little-endian length followed by that many UTF-8
                        // bytes. After the prefix is read, size() is the number of bytes left, so
                        // for a 13-byte buffer with prefix 5 the check 5 <= 5 passes and five
                        // bytes are returned. A prefix of 10 fails the check and gives the empty
                        // string, as does a missing entry.
                        long time = snapshot.readLongLe();
                        if(time <= snapshot.size()) {
                            return snapshot.readUtf8(time);
                        }
                    }
                    return "";
            })
            .forever();

        // Assigns the inherited channelV2 field that BaseAppToolsImpl reads; the channel is
        // derived from the parsed basic JSON.
        channelV2 = basic.map(ChannelFunction.INSTANCE).forever();

        versionName = Functions.cache(new VersionNameSupplier(provider, pkgInfo));
        versionCode = Functions.cache(new VersionCodeSupplier(provider, pkgInfo));
        processName = Functions.cache(new ProcessNameSupplier(app));
    }

    @Override
    public void addAppStateListener(AppStateListener listener) {
        appStateListeners.add(listener);
    }

    @Override
    public String deviceId() {
        String id = provider.pddId();
        // A null id from the provider is reported as the empty string.
        return id != null ? id : "";
    }

    @Override
    public Valuable<String> dynamicPackagingInfo() {
        return dynamic;
    }

    @Override
    public long internalNo() {
        return internalNo.get();
    }

    @Override
    public boolean isForeground() {
        // True while at least one activity is between onStart and onStop, according to the
        // callback's counter.
        return lifecycleCallback.getVisibleActivityCount() > 0;
    }

    @Override
    public Bundle metaData() {
        return metaData.get();
    }

    @Override
    public String packageName() {
        return app.getPackageName();
    }

    @Override
    public String processName() {
        return processName.get();
    }

    @Override
    public void removeAppStateListener(AppStateListener listener) {
        appStateListeners.remove(listener);
    }

    @Override
    public String subtype() {
        return subtype.get();
    }

    @Override
    public <T> T systemService(String name) {
        // Unchecked cast: the caller's expected type decides T, so a mismatch surfaces as a
        // ClassCastException at the caller's assignment.
        return (T) SensitiveApi.getSystemService(app, name);
    }

    @Override
    public int versionCode() {
        return versionCode.get();
    }

    @Override
    public String versionName() {
        return versionName.get();
    }
}
