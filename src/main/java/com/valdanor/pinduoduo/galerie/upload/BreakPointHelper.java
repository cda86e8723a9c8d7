/*
 * Keeps the saved states of interrupted multi-part uploads, keyed by file md5, in memory and in a
 * key-value store so an upload can resume after the process restarts. One instance is built lazily
 * through BreakPointHolder, and its constructor loads every saved state and prunes unreadable or
 * expired ones. searchBreakPoint claims an md5 for one caller and checks its saved state against
 * the file's size and modification time. updateBreakPoint saves a state and removeBreakPoint
 * deletes it. These three methods share one lock, the in-memory map and the md5InUse set.
 */
package com.valdanor.pinduoduo.galerie.upload;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.common.base.util.collection.SetUtils;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;
import com.valdanor.pinduoduo.upload.entity.UploadPartState;
import com.valdanor.pinduoduo.prefs.MmkvPrefsEditor;
import com.valdanor.pinduoduo.prefs.PrefsEditor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Describe 实现interruption持久化的列表，用来断点续传
 */

public class BreakPointHelper {

    private static final String TAG = "Galerie.Upload.UploadBreakPointHelper";

    /**
     * Keys in the shared preferences store: the set of saved md5s, and one JSON state per md5.
     */
    private static final String KEYS = "galerie_break_point_keys";
    /**
     * The full key of a state is this prefix plus the md5, so the set under KEYS is the only way
     * to find every saved state again at load time.
     */
    private static final String STATE_PREFIX = "galerie_break_point_";

    /**
     * A break point is good for 10 hours after its sign (1000 * 60 * 60 * 10 ms).
     */
    private static final long EXPIRE_MILLIS = 1000L * 60 * 60 * 10;

    private static final Gson GSON = new Gson();

    public static class BreakPointHolder {
        public static final BreakPointHelper INSTANCE = new BreakPointHelper();
    }

    /**
     * Filled at construction and kept in step with the store by updateBreakPoint and
     * removeBreakPoint; searchBreakPoint reads only this map, never the store.
     */
    public final HashMap<String, UploadPartState> breakPoints = new HashMap<>();
    public final PrefsEditor store;
    /**
     * Each md5 is held here once a search has claimed it; a second search for the same md5 gets
     * MD5_IN_USE until the upload that claimed it finishes and removes it.
     */
    public final Set<String> md5InUse = new HashSet<>();

    private BreakPointHelper() {
        store = new MmkvPrefsEditor();
        // Load the saved states and drop the ones whose sign has expired (10 hours).
        Set<String> md5Keys = new HashSet<>(SetUtils.nullToEmptySet(store.getStringSet(KEYS, null)));
        Set<String> expireKeys = new HashSet<>();
        long now = System.currentTimeMillis();
        for (String key : md5Keys) {
            UploadPartState state = null;
            try {
                // A key listed in KEYS with no saved JSON makes Gson return null, so it is pruned
                // like an expired entry; malformed JSON throws, is caught below and also leaves
                // state null.
                state = GSON.fromJson(store.getString(STATE_PREFIX + key, null), UploadPartState.class);
            } catch (RuntimeException e) {
                Logger.e(TAG, "break point of %s unreadable: %s", key, e.toString());
            }
            // Example: a state signed 10 hours and 1 ms ago gives 36,000,001 > 36,000,000 and is
            // dropped, while one signed exactly 10 hours ago is kept; a state with no signId is
            // dropped as well.
            if (state == null || TextUtils.isEmpty(state.signId) || now - state.signTime > EXPIRE_MILLIS) {
                expireKeys.add(key);
            } else {
                breakPoints.put(key, state);
            }
        }
        for (String expireKey : expireKeys) {
            md5Keys.remove(expireKey);
            store.remove(STATE_PREFIX + expireKey);
        }
        store.putStringSet(KEYS, md5Keys);
        Logger.i(TAG, "load all break point" + md5Keys.toString() + "remove over time break point:" + expireKeys.toString());
    }

    /**
     * According to md5 and the meta data of the structure, search for the intermediary state of breakpoint storage.
     *
     * @return intermediary state
     */
    public synchronized Pair<String, UploadPartState> searchBreakPoint(final String md5, final long uploadLength, final long lastModify) {
        Logger.i(TAG, "search BreakPointStore by md5:" + md5);
        if (TextUtils.isEmpty(md5)) {
            return new Pair<>(UploadFileConstant.SearchBreakPointStatus.MD5_FAIL.getStrValue(), null);
        }
        // The md5 is claimed before any check, so it stays in md5InUse whatever this search
        // returns from here on, including the conflicts and NONE_MATCH.
        boolean isMd5Use = md5InUse.contains(md5);
        Logger.i(TAG, "isMd5Use:" + isMd5Use);
        if (isMd5Use) {
            return new Pair<>(UploadFileConstant.SearchBreakPointStatus.MD5_IN_USE.getStrValue(), null);
        } else {
            md5InUse.add(md5);
        }
        final UploadPartState breakPoint = breakPoints.get(md5);
        if (breakPoint != null) {
            // Checks run in the order size, modification time, age; on a size or time conflict the
            // saved state is left in place and nothing is resumed.
            if (uploadLength != breakPoint.fileSize) {
                return new Pair<>(UploadFileConstant.SearchBreakPointStatus.SIZE_CONFLICT.getStrValue(), null);
            }
            if (lastModify != breakPoint.lastModified) {
                return new Pair<>(UploadFileConstant.SearchBreakPointStatus.MODIFY_CONFLICT.getStrValue(), null);
            }
            // 断点10小时过期
            long signTime = System.currentTimeMillis() - breakPoint.signTime;
            if (signTime > EXPIRE_MILLIS) {
                removeBreakPoint(md5);
                return new Pair<>(UploadFileConstant.SearchBreakPointStatus.SIGN_TIME_OVER.getStrValue(), null);
            } else {
                return new Pair<>(UploadFileConstant.SearchBreakPointStatus.SUCCESS.getStrValue(), breakPoint);
            }
        }
        return new Pair<>(UploadFileConstant.SearchBreakPointStatus.NONE_MATCH.getStrValue(), null);
    }

    public synchronized void updateBreakPoint(final String md5, @NonNull final UploadPartState uploadPartState) {
        Logger.i(TAG, "update BreakPointStore" + md5);
        breakPoints.put(md5, uploadPartState);
        // The set is rebuilt from the store rather than from breakPoints; adding an md5 that is
        // already present leaves the set unchanged.
        Set<String> md5Set = new HashSet<>(SetUtils.nullToEmptySet(store.getStringSet(KEYS, null)));
        md5Set.add(md5);
        // The state is written before the key set, so if the process stops between the two writes
        // the state is left without a key and is not loaded again.
        store.putString(STATE_PREFIX + md5, GSON.toJson(uploadPartState));
        store.putStringSet(KEYS, md5Set);
    }

    public synchronized void removeBreakPoint(final String md5) {
        Logger.i(TAG, "remove BreakPointStore" + md5);
        breakPoints.remove(md5);
        Set<String> md5Set = new HashSet<>(SetUtils.nullToEmptySet(store.getStringSet(KEYS, null)));
        md5Set.remove(md5);
        // Removing the state before the key set means an interrupted removal leaves a key with no
        // JSON, which the constructor prunes on the next load.
        store.remove(STATE_PREFIX + md5);
        store.putStringSet(KEYS, md5Set);
    }


}
