/*
 * Records, per component key, a version that is blocked from updating. The record lives in a
 * persistent key-value store from provideMmkv, and isBlock reports whether a given version matches
 * it. Every block, unblock and isBlock call first checks a flow-control switch from the config
 * center. A second store keeps fake-component versions, and it is written only when
 * enableSoRequestOptimize is on. The fake-component calls always update the main store first, then
 * the fake store. Both stores are created lazily, on first use, inside the single instance
 * returned by get().
 */
package com.valdanor.pinduoduo.arch.vita.function;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ProcessUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VersionBlockHelper {
    private static final String TAG = "Vita.VersionBlockHelper";
    private static final String MMKV_PREFIX = "vita_version_block_info";
    private static final String MMKV_FAKE_PREFIX = "vita_version_block_fake_info";
    /**
     * Flow-control key read by isFunctionOpen with a default of true. When the switch is off,
     * block, unblock and isBlock return false without touching storage.
     */
    private static final String AB = "ab_vita_version_block_5590";
    private static final VersionBlockHelper sInstance = new VersionBlockHelper();

    @Nullable
    private IVitaMMKV mMMKV;
    @Nullable
    private IVitaMMKV mFakeCompMMKV;

    public static VersionBlockHelper get() {
        return sInstance;
    }

    /**
     * Creates the fake store lazily. The check before the lock skips locking once the store
     * exists, and the second check inside the class lock keeps two threads from both creating it.
     */
    private IVitaMMKV getFakeCompMMKV() {
        if (mFakeCompMMKV != null) {
            return mFakeCompMMKV;
        }
        synchronized (VersionBlockHelper.class) {
            if (mFakeCompMMKV == null) {
                mFakeCompMMKV = VitaContext.getVitaProvider().provideMmkv(MMKV_FAKE_PREFIX, true, null);
                Logger.i(TAG, "on init mmkv: %s, isTitan: %s", MMKV_FAKE_PREFIX, ProcessUtils.isTitanProcess());
            }
        }
        return mFakeCompMMKV;
    }

    /**
     * Same lazy, double-checked creation as getFakeCompMMKV, but for the main block store.
     */
    private IVitaMMKV getMMKV() {
        if (mMMKV != null) {
            return mMMKV;
        }
        synchronized (VersionBlockHelper.class) {
            if (mMMKV == null) {
                mMMKV = VitaContext.getVitaProvider().provideMmkv(MMKV_PREFIX, true, null);
                Logger.i(TAG, "on init mmkv: %s， isTitan: %s", MMKV_PREFIX, ProcessUtils.isTitanProcess());
            }
        }
        return mMMKV;
    }

    /**
     * Without a config center the feature counts as closed, so nothing is blocked until one is
     * available.
     */
    private boolean isFunctionOpen() {
        IConfigCenter configCenter = VitaContext.getConfigCenter();
        if (configCenter != null) {
            return configCenter.isFlowControl(AB, true);
        }
        return false;
    }

    /**
     * Writes key -> version and returns the commit result. A later call for the same key
     * overwrites the earlier version, so each key holds at most one blocked version.
     */
    public boolean blockComponent(String key, String version) {
        if (!isFunctionOpen()) {
            Logger.d(TAG, "version block function is closed");
            return false;
        }
        Logger.i(TAG, "block component: key is %s and version = %s", key, version);
        if (CommandCommands.isEmpty(key) || CommandCommands.isEmpty(version)) {
            return false;
        }
        return getMMKV().putString(key, version).commit();
    }

    /**
     * 用于阻塞假组件的更新
     */
    public boolean blockFakeComponent(String key, String version) {
        // A failure here means the fake store is not written either.
        if (!blockComponent(key, version)) {
            // block component 未成功, 直接返回失败
            return false;
        }
        // With the optimization off, the main-store write alone counts as success and the fake
        // store is left unchanged.
        if (!ABUtils.enableSoRequestOptimize()) {
            Logger.i(TAG, "so request optimize close");
            return true;
        }

        Logger.i(TAG, "block fake component: key is %s and version = %s", key, version);
        // Repeats the emptiness check that blockComponent has already passed for the same key and
        // version.
        if (CommandCommands.isEmpty(key) || CommandCommands.isEmpty(version)) {
            return false;
        }
        return getFakeCompMMKV().putString(key, version).commit();
    }

    /**
     * Returns a new mutable list of every key in the fake store, or an empty list when getAllKeys
     * gives null. The feature switch is not consulted.
     */
    @NonNull
    public List<String> getAllFakeComp() {
        List<String> ret = new ArrayList<>();
        String[] keys = getFakeCompMMKV().getAllKeys();
        if (keys != null) {
            ret.addAll(Arrays.asList(keys));
        }
        return ret;
    }

    /**
     * Returns null for an empty key or a key with no stored entry. The switch is not checked.
     */
    @Nullable
    public String getFakeCompVersion(String key) {
        if (CommandCommands.isEmpty(key)) {
            return null;
        }
        return getFakeCompMMKV().getString(key, null);
    }

    public boolean isBlock(String key, String version) {
        Logger.d(TAG, "check component block status: key is %s", key);
        if (!isFunctionOpen()) {
            Logger.d(TAG, "version block function is closed");
            return false;
        }
        if (CommandCommands.isEmpty(key) || CommandCommands.isEmpty(version)) {
            return false;
        }
        String blockVersion = getMMKV().getString(key);
        // True only on an exact match. With "1.2.0" stored, asking for "1.2.0" gives true and
        // asking for "1.2.1" gives false.
        boolean result = CommandCommands.isEqual(version, blockVersion);
        Logger.i(TAG, "check component block status: key=%s  result=%b", key, result);
        return result;
    }

    public boolean unblockComponent(String key) {
        if (!isFunctionOpen()) {
            Logger.d(TAG, "version block function is closed");
            return false;
        }
        Logger.i(TAG, "unblock component: key is %s", key);
        if (CommandCommands.isEmpty(key)) {
            return false;
        }
        // Returns the commit result of removing the key.
        return getMMKV().remove(key).commit();
    }

    /**
     * 上面的 blockFakeComponent 函数的解阻塞调用
     */
    public boolean unblockFakeComponent(String key) {
        // Mirrors blockFakeComponent: the fake entry is removed only after removal from the main
        // store succeeds.
        if (!unblockComponent(key)) {
            // unblock component 未成功, 直接返回失败
            return false;
        }
        if (!ABUtils.enableSoRequestOptimize()) {
            Logger.i(TAG, "so request optimize close");
            return true;
        }

        Logger.i(TAG, "unblock fake component: key is %s", key);
        if (CommandCommands.isEmpty(key)) {
            return false;
        }
        return getFakeCompMMKV().remove(key).commit();
    }
}
