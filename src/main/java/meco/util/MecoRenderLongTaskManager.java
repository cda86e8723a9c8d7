/*
 * A lazily created singleton fans out render long-task events to registered observers, then
 * reports each event on a worker thread. Observers run synchronously on the caller's thread before
 * the report is posted. The posted task reads lastVisibleUrl when it runs, not when the event
 * arrived. Query strings are stripped from every URL before reporting.
 */
package meco.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import meco.core.InternalMeco;
import meco.logger.MLog;
import meco.statistic.ReportMgr;

public class MecoRenderLongTaskManager {

    private static final String TAG = "Meco.MecoRenderLongTaskManager";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile MecoRenderLongTaskManager instance = null;

    /**
     * Synchronized list, so add and remove can run on any thread. The for-each in onRenderLongTask
     * iterates an array snapshot taken under the list lock.
     */
    private final List<RenderLongTaskObserver> observerList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set from any thread and read later inside the worker task, so a report carries whatever
     * value was set most recently by then.
     */
    private String lastVisibleUrl;

    private MecoRenderLongTaskManager() {
    }

    public static MecoRenderLongTaskManager getInstance() {
        if (null == instance) {
            synchronized (MecoRenderLongTaskManager.class) {
                if (null == instance) {
                    instance = new MecoRenderLongTaskManager();
                }
            }
        }
        return instance;
    }

    private String getUrlWithoutQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.contains("?")) {
            return url.substring(0, url.indexOf("?"));
        }
        return url;
    }

    /**
     * Null is ignored and duplicates are kept, so an observer added twice is called twice and
     * needs two removals.
     */
    public void addObserver(RenderLongTaskObserver observer) {
        if (observer != null) {
            observerList.add(observer);
        }
    }

    public void removeObserver(RenderLongTaskObserver observer) {
        if (observer != null) {
            observerList.remove(observer);
        }
    }

    public void setLastVisibleUrl(String lastVisibleUrl) {
        this.lastVisibleUrl = lastVisibleUrl;
    }

    public void onRenderLongTask(String task, String pageUrl, String resourceUrl, long threshold, long startTime, long endTime, boolean taskWasBlockedOrLowPriority) {
        MLog.i(TAG, "onRenderLongTask, task: %s, pageUrl: %s, resourceUrl: %s, threshold: %d, startTime: %d, endTime: %d, taskWasBlockedOrLowPriority: %b", task, pageUrl, resourceUrl, threshold, startTime, endTime, taskWasBlockedOrLowPriority);
        // An exception thrown by an observer stops the remaining observers and the report.
        for (RenderLongTaskObserver observer : observerList.toArray(new RenderLongTaskObserver[0])) {
            if (observer != null) {
                observer.onRenderLongTask(task, pageUrl, resourceUrl, threshold, startTime, endTime, taskWasBlockedOrLowPriority);
            }
        }
        InternalMeco.getInstance().getMecoDelegate().getMecoApiProvider().postOnWorkerThread(() -> {
            // The report is skipped only when both pageUrl and lastVisibleUrl are empty; a
            // resourceUrl alone never triggers one.
            if (!TextUtils.isEmpty(pageUrl) || !TextUtils.isEmpty(lastVisibleUrl)) {
                HashMap<String, String> strMap = new HashMap<String, String>();
                strMap.put("last_visible_url", getUrlWithoutQuery(lastVisibleUrl));
                strMap.put("page_url", getUrlWithoutQuery(pageUrl));
                strMap.put("resource_url", getUrlWithoutQuery(resourceUrl));
                strMap.put("task_was_blocked_or_low_priority", String.valueOf(taskWasBlockedOrLowPriority));
                HashMap<String, String> dataStrMap = new HashMap<String, String>();
                dataStrMap.put("task", task);
                HashMap<String, Long> longMap = new HashMap<String, Long>();
                longMap.put("threshold", threshold);
                // Duration in the caller's time units, e.g. startTime 1000 and endTime 1200 give
                // 200.
                longMap.put("task_time", endTime - startTime);
                ReportMgr.getInstance().getReporter().reportPMM(90984, strMap, dataStrMap, longMap);
            }
        }, 0L);
    }
}
