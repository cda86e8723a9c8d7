/*
 * Turns each event into a URL-encoded key=value string, optionally followed by a key-sorted
 * signature, and then either forwards it to EventTransferReceiver by broadcast or queues it on an
 * EventDomain cached per url and priority. Construction posts three tasks: a storage trim after a
 * 30 second delay and a LocalEventDispatchTask bound to this center, both on the database thread,
 * and environment preparation on the event thread. A queued report is first added to the domain's
 * in-memory primaryQueue, then saved on the database thread, and then a flush is scheduled. A
 * domain whose config is deprecated drops the report and has its stored events cleared instead.
 * dispatch and getDomain share the domains map without locking.
 */
package com.valdanor.pinduoduo.event.center;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.event.annotation.PriorityDef;
import com.valdanor.pinduoduo.event.config.EventDomainConfig;
import com.valdanor.pinduoduo.event.config.ConfigManager;
import com.valdanor.pinduoduo.event.EventServiceLoader;
import com.valdanor.pinduoduo.event.delegate.EventDelegateProvider;
import com.valdanor.pinduoduo.event.domain.ClearDomainTask;
import com.valdanor.pinduoduo.event.domain.EventDomain;
import com.valdanor.pinduoduo.event.domain.SaveLogTask;
import com.valdanor.pinduoduo.event.gate.EventConfigProvider;
import com.valdanor.pinduoduo.event.log.EventLog;
import com.valdanor.pinduoduo.event.model.EventData;
import com.valdanor.pinduoduo.event.model.EventReport;
import com.valdanor.pinduoduo.event.receiver.EventTransferReceiver;
import com.valdanor.pinduoduo.event.storage.EventStorage;
import com.valdanor.pinduoduo.event.storage.TrimTask;
import com.valdanor.pinduoduo.event.thread.EventThreads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件上报总中心
 */
public class EventCenter {

    /**
     * 不同域名的事件上报管理器
     */
    public Map<String, EventDomain> domains = new HashMap<>();

    /**
     * INSTANCE is built when SingletonHolder is first used, so the constructor's posts run at that
     * moment.
     */
    public static class SingletonHolder {
        public static final EventCenter INSTANCE = new EventCenter();
    }

    /**
     * The trim and the local dispatch share the database thread's handler, and the trim is delayed
     * 30000 ms, so the dispatch task is queued ahead of it; preparation runs on a separate thread
     * with no ordering against either.
     */
    private EventCenter() {
        // 延迟 30 秒清理
        EventThreads.eventDbThread.handler.postDelayed(new TrimTask(EventThreads.eventDbThread), 30000L);

        EventThreads.eventDbThread.handler.post(new LocalEventDispatchTask(this));

        EventThreads.eventThread.handler.post(PrepareEnvironmentTask.INSTANCE);
    }

    /**
     * 上报事件
     */
    public final void dispatch(@NonNull String url, @PriorityDef int priority, @NonNull EventData event) {
        // event.data is read directly, and an empty map gives an empty event string; entries
        // follow the map's iteration order, e.g. {a=1, b=2} gives "a=1&b=2" when encoding leaves
        // the values unchanged.
        Map<String, String> data = event.data;
        String signatureString = "";
        String eventString;
        if (data.isEmpty()) {
            eventString = "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                try {
                    // A null encoded value is written as empty, so the key still appears as
                    // "key=". An entry whose encoding throws is logged and left out of the string.
                    String value = CommandCommands.encode(entry.getValue());
                    if (value == null) {
                        value = "";
                    }
                    builder.append(entry.getKey());
                    builder.append("=");
                    builder.append(value);
                    builder.append("&");
                } catch (Exception e) {
                    EventLog.getDelegate().error("Event.MapUtil", e);
                }
            }
            // Strips the trailing '&', e.g. "a=1&b=2&" becomes "a=1&b=2"; if every entry failed,
            // lastIndex is -1 and the string is empty.
            int lastIndex = builder.length() - 1;
            eventString = (lastIndex >= 0 && '&' == builder.charAt(lastIndex) ? builder.deleteCharAt(lastIndex) : builder).toString();
        }

        // 附加签名
        if (ConfigManager.SingletonHolder.INSTANCE.getGeneralConfig().isSignatureEnabled()) {
            // The signature input is the raw app_version and time entries plus the built string,
            // and either entry may be null when the event lacks it.
            String appVersion = data.get("app_version");
            String signTime = data.get("time");
            Map<String, String> signature = EventDelegateProvider.getDelegate().getSignatureWithEvent(appVersion, signTime, eventString);
            if (signature != null && !signature.isEmpty()) {
                StringBuilder builder = new StringBuilder().append(eventString).append("&");
                if (!signature.isEmpty()) {
                    // Keys are sorted so the signature text does not depend on map order, e.g.
                    // {t=5, n=x} gives "n=x&t=5".
                    ArrayList<String> keys = new ArrayList<>(signature.keySet());
                    Collections.sort(keys);
                    StringBuilder signatureBuilder = new StringBuilder();
                    for (String key : keys) {
                        try {
                            String value = CommandCommands.encode(signature.get(key));
                            signatureBuilder.append(key);
                            signatureBuilder.append("=");
                            signatureBuilder.append(value);
                            signatureBuilder.append("&");
                        } catch (Exception e) {
                            EventLog.getDelegate().error("Event.MapUtil", e);
                        }
                    }
                    int lastIndex = signatureBuilder.length() - 1;
                    signatureString = (lastIndex >= 0 && '&' == signatureBuilder.charAt(lastIndex) ? signatureBuilder.deleteCharAt(lastIndex) : signatureBuilder).toString();
                }
                // The result is the event part, then '&', then the signature part, so empty event
                // data yields a string that starts with '&'.
                eventString = builder.append(signatureString).toString();
            }
        }

        // The delegate's importance value is stored in the report and compared with the domain's
        // flushLevel below.
        int importance = EventDelegateProvider.getDelegate().getImportanceOfEvent(event);
        String logId = data.get("log_id");

        // A missing time leaves 0, and so does an unparsable one, which is also logged; e.g. "abc"
        // gives 0.
        String timeStr = data.get("time");
        long time = 0;
        if (!TextUtils.isEmpty(timeStr)) {
            try {
                time = Long.parseLong(timeStr);
            } catch (NumberFormatException e) {
                EventLog.errorFormat("Event.NumberUtil", "invalid long str %s", timeStr);
            }
        }
        EventReport report = new EventReport(logId, url, priority, eventString, time, importance);

        // When the gate is not disabled and matches both the url and this app's package name, the
        // raw event, not the encoded report, is broadcast with its url and priority, and the
        // method returns without queuing or storing anything.
        if (!EventConfigProvider.getInstance().isDisabled() && EventConfigProvider.getInstance().matchesUrl(url)) {
            Context context = EventServiceLoader.service.application;
            String packageName = context.getPackageName();
            if (EventConfigProvider.getInstance().matchesPackage(packageName)) {
                Context transferAppContext = context;
                EventLog.info("Event.EventTransferReceiver", "transfer " + event);
                Intent intent = new Intent(transferAppContext, EventTransferReceiver.class);
                intent.putExtra("url", url);
                intent.putExtra("priority", priority);
                intent.putExtra("event", event);
                transferAppContext.sendBroadcast(intent);

                return;
            }
        }

        // trigger flush
        if (url != null) {
            // Each url and priority pair has its own domain, queues and flush timer.
            EventDomain domain = getDomain(url, priority);
            EventDomainConfig config = ConfigManager.SingletonHolder.INSTANCE.getDomainConfig(domain.url);
            // importanceEnabled is recomputed on every dispatch from the current domain config.
            domain.importanceEnabled = config.getCustomFlushIntervalControl() != null;
            // A deprecated domain drops the report. The trimmed flag lets ClearDomainTask be
            // posted only once until something else sets trimmed back to false.
            if (config.isDeprecated()) {
                if (!domain.trimmed) {
                    domain.trimmed = true;
                    EventThreads.eventDbThread.handler.post(new ClearDomainTask(domain));
                }
            } else {
                // The report joins the in-memory queue before its save is posted, so a flush can
                // pick it up before the database write runs.
                domain.primaryQueue.add(report);
                EventStorage.getStorage().remove(report);
                // add to db
                EventThreads.eventDbThread.handler.post(new SaveLogTask(domain, report));

                // schedule flush
                if (domain.importanceEnabled) {
                    // handle high importance log
                    if (report.importance > domain.flushLevel) {
                        // A report whose importance is higher than the domain's flushLevel raises
                        // the level, which may bring the pending flush forward.
                        domain.flushLevel = report.importance;
                        boolean timerReset = false;
                        // cancel previous pending task
                        if (!domain.flushing && domain.flushTask != null) {
                            // The timer restarts only when no send is in flight, a flush task
                            // exists, and either the new interval ends before nextFlushTime or
                            // that deadline has already passed. For example, with interval 5000,
                            // now 100000 and nextFlushTime 120000, 105000 < 120000, so the pending
                            // task is removed and the domain is reset.
                            int interval = domain.computeInterval();
                            long curTime = SystemClock.elapsedRealtime();
                            if (interval + curTime < domain.nextFlushTime
                                    || (curTime >= domain.nextFlushTime)) {
                                EventThreads.eventThread.handler.removeCallbacks(domain.flushTask);

                                domain.reset();
                                timerReset = true;
                            }
                        }
                        // After a restart the method returns early and skips the scheduleFlush
                        // call below.
                        if (timerReset) {
                            EventLog.info("Event.Domain", domain.logPrefix + "reset timer (higher importance)");
                            return;
                        }
                    }
                }
                // Every path that queued the report without returning early ends here.
                domain.scheduleFlush();
            }
        }
    }

    /**
     * Reuses the domain cached under "url:priority", e.g. "host/path:2", and creates and caches
     * one on first use.
     */
    public final EventDomain getDomain(@NonNull String url, @PriorityDef int priority) {
        String key = url + ":" + priority;
        EventDomain eventDomain = domains.get(key);
        if (eventDomain != null) {
            return eventDomain;
        }
        EventLog.infoFormat("Event.EventCenter", "create domain for %s:%d", url, priority);
        eventDomain = new EventDomain(url, priority);
        domains.put(key, eventDomain);
        return eventDomain;
    }
}
