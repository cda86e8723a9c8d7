/*
 * Wraps the listener of a fetch request so that each component's completion is logged with
 * progress against the requested ids. monitorFetch replaces the request's listener with a monitor
 * that keeps the old one and forwards both onFetchEnd callbacks to it. Only the FetchEndInfo
 * variant is also recorded. Results are cached per component id, and a second completion for the
 * same id only logs a warning. A request that is already monitored is not wrapped again, so
 * monitors never nest.
 */
package com.valdanor.pinduoduo.arch.vita.fetch;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.IFetcherListener;
import com.valdanor.pinduoduo.arch.vita.model.FetchRequestInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VitaFetchMonitor implements IFetcherListener {
    private static final String TAG = "Vita.FetchMonitor";
    /**
     * Uptime in milliseconds when monitoring began, set by monitorFetchStart.
     */
    private long fetchStartTime = 0;

    /**
     * Keyed by component id; the first result for an id is kept, and later ones are not stored.
     */
    private final Map<String, FetchEndInfo> resultCache = new ConcurrentHashMap<>();
    @NonNull
    private final List<String> compIds;
    @Nullable
    private final IFetcherListener listener;

    private VitaFetchMonitor(@NonNull FetchRequestInfo fetchRequestInfo) {
        // This copy fixes the progress denominator even if the request's id list changes later.
        this.compIds = new ArrayList<>(fetchRequestInfo.getCompIds());
        this.listener = fetchRequestInfo.listener;
    }

    public static void monitorFetch(@NonNull FetchRequestInfo fetchRequestInfo) {
        // instanceof is false for null, so a request with no listener is wrapped too, and its
        // forwarding then does nothing.
        if (!(fetchRequestInfo.listener instanceof VitaFetchMonitor)) {
            VitaFetchMonitor fetchMonitor = new VitaFetchMonitor(fetchRequestInfo);
            fetchRequestInfo.listener = fetchMonitor;
            // Start is logged only after the listener is swapped, so completions arriving from
            // then on are counted.
            fetchMonitor.monitorFetchStart();
        } else {
            Logger.w(TAG, "the fetch request has been already monitored");
        }
    }

    private void monitorFetchEnd(@NonNull FetchEndInfo fetchEndInfo) {
        // A repeat completion is only logged, so the progress count never rises twice for one id.
        if (resultCache.containsKey(fetchEndInfo.compId)) {
            Logger.w(TAG, "[%s] finish fetch comp: %s more than once, fetchEndInfo: %s", hashCode(), fetchEndInfo.compId, fetchEndInfo);
        } else {
            resultCache.put(fetchEndInfo.compId, fetchEndInfo);
            // The progress counts distinct finished ids against requested ones, so 2 of 3 prints
            // "2/3". Ids outside compIds also count.
            Logger.i(TAG, "[%s] finish fetch comp: %s, fetch request progress: %s, fetchEndInfo: %s",
                    hashCode(),
                    fetchEndInfo.compId,
                    resultCache.size() + "/" + compIds.size(),
                    fetchEndInfo);
        }

    }

    private void monitorFetchStart() {
        // uptimeMillis is monotonic, so later elapsed times are not affected by wall-clock
        // changes.
        fetchStartTime = SystemClock.uptimeMillis();
        for (String compId : compIds) {
            Logger.i(TAG, "[%s] start fetch, comp: %s", hashCode(), compId);
        }
    }

    @Override
    public void onFetchEnd(@NonNull String compName, @NonNull UpdateResult result, @Nullable String errorMsg) {
        // This overload only forwards and does not add to the progress count.
        if (listener != null) {
            listener.onFetchEnd(compName, result, errorMsg);
        }
    }

    @Override
    public void onFetchEnd(@NonNull FetchEndInfo fetchEndInfo) {
        // The wrapped listener gets the event before it is recorded here.
        if (listener != null) {
            listener.onFetchEnd(fetchEndInfo);
        }
        monitorFetchEnd(fetchEndInfo);
    }
}
