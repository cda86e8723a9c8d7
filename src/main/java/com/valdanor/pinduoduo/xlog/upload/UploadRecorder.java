/*
 * Keeps a process-wide registry of log upload requests. Started requests are held in memory by
 * request id and persisted as JSON. Ended requests are removed from memory, from storage and from
 * the retry set, which RetryFailedRequestsTask drains while holding this object's lock.
 */
package com.valdanor.pinduoduo.xlog.upload;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import prefs.PrefsManager;
import prefs.PrefsProvider.Prefs;

public class UploadRecorder {
    /**
     * May be null. When it is, recordTaskEnd and the retry task return without doing anything.
     */
    @Nullable
    public final Prefs uploadKv;

    public final ConcurrentHashMap<String, JsResponder> uploadRequests = new ConcurrentHashMap<>();
    /**
     * Members are matched by equality, so recordTaskEnd can remove only the request it finds under
     * that id, or one equal to it.
     */
    public final CopyOnWriteArraySet<JsResponder> retryRequests = new CopyOnWriteArraySet<>();

    public volatile static UploadRecorder instance = null;

    public static UploadRecorder getInstance() {
        if (instance == null) {
            synchronized (UploadRecorder.class) {
                if (instance == null) {
                    instance = new UploadRecorder();
                }
            }
        }
        return instance;
    }

    public UploadRecorder() {
        uploadKv = PrefsManager.getInstance().getPrefs("XlogUpload", true);
        Logger.i("XlogUpload.Recorder", "XlogUploaderRecorder init.");
    }

    /**
     * Keeps a started request in memory and in storage under "data-" + requestId.
     */
    public void recordTaskStart(@NonNull JsResponder request) {
        uploadRequests.put(request.requestId, request);
        if (uploadKv != null) {
            uploadKv.putString("data-" + request.requestId, GsonHolder.gson.toJson(request));
        }
    }

    public void recordTaskEnd(@Nullable String uuid) {
        // With no store, even the in-memory entry is left in place.
        if (uploadKv == null) {
            Logger.i("XlogUpload.Recorder", "xlog upload kv is null");
            return;
        }
        if (TextUtils.isEmpty(uuid)) {
            Logger.i("XlogUpload.Recorder", "recordPartEnd: illegal uuid：" + uuid);
            return;
        }

        // Removed from the map first, because the request it returns is needed to remove the
        // matching entry from the retry set.
        JsResponder request = uploadRequests.remove(uuid);
        uploadKv.remove("data-" + uuid);
        if (request != null) {
            retryRequests.remove(request);
        }
        Logger.i("XlogUpload.Recorder", "recordTaskEnd: uuid:" + uuid);
    }
}
