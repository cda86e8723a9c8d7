/*
 * Builds and sends one batch for a domain. Up to flushBulkSize items are taken from primaryQueue
 * and then backupQueue, run through the global tracking filter, joined with '$', and sent through
 * a lazily created EventHandler. Ids rejected by the filter are removed as if reported and are not
 * sent. flushing and lastFlushTime are set before the handoff, and SendCallback clears flushing
 * when the response arrives. If nothing is left to send, the domain is reset and no request is
 * made.
 */
package com.valdanor.pinduoduo.event.domain;

import android.os.SystemClock;
import android.text.TextUtils;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.event.config.EventDomainConfig;
import com.valdanor.pinduoduo.event.config.ConfigManager;
import com.valdanor.pinduoduo.event.EventServiceLoader;
import com.valdanor.pinduoduo.event.dispatch.EventHandlerHolder;
import com.valdanor.pinduoduo.event.dispatch.EventHandler;
import com.valdanor.pinduoduo.event.dispatch.EventRequest;
import com.valdanor.pinduoduo.event.dispatch.MainThreadCallback;
import com.valdanor.pinduoduo.event.filter.EventFilter;
import com.valdanor.pinduoduo.event.filter.TrackFilterHolder;
import com.valdanor.pinduoduo.event.log.EventLog;
import com.valdanor.pinduoduo.event.model.EventItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SendLogsTask implements Runnable {

    public final EventDomain domain;

    public SendLogsTask(EventDomain domain) {
        this.domain = domain;
    }

    @Override
    public final void run() {
        EventDomain domain = this.domain;

        // prepare batch data
        int batchSize = ConfigManager.SingletonHolder.INSTANCE.getDomainConfig(domain.url).getFlushBulkSize();
        ArrayList<EventItem> batch = new ArrayList<>();
        int counter = 0;
        // The counter from the primary queue is carried into the backup queue call with the same
        // batchSize, so primary items are taken first.
        counter = domain.collectBatch(domain.primaryQueue, batch, counter, batchSize);
        domain.collectBatch(domain.backupQueue, batch, counter, batchSize);
        // total is taken before filtering and is used only in the log line below.
        int total = batch.size();

        // filter tracking event
        List<String> filtered = null;
        // With no filter installed, the whole batch is sent as is.
        if (!batch.isEmpty() && TrackFilterHolder.filter != null) {
            filtered = new ArrayList<String>();
            Iterator<EventItem> iterator = batch.iterator();
            while (iterator.hasNext()) {
                EventItem log = iterator.next();
                String eventString = log.getEventString();
                String appVersion = null;
                if (!TextUtils.isEmpty(eventString)) {
                    // Reads app_version from the encoded event string, e.g.
                    // "time=5&app_version=6.1&x=1" gives "6.1"; when no '&' follows, the value
                    // runs to the end of the string.
                    int startIndex = eventString.indexOf("app_version=");
                    if (startIndex != -1) {
                        startIndex += "app_version=".length();
                        int endIndex = eventString.indexOf('&', startIndex);
                        if (endIndex == -1) {
                            appVersion = eventString.substring(startIndex);
                        } else {
                            appVersion = eventString.substring(startIndex, endIndex);
                        }
                    }
                }
                long time = log.getTime();
                EventFilter filter = TrackFilterHolder.filter;
                boolean shouldFilter = false;
                if (filter != null) {
                    boolean tracking;
                    // A negative time is filtered out. When minVersion > 0 and a version is
                    // present, a parsed version below minVersion is filtered out, e.g. 510 < 600.
                    // A missing version, or minVersion <= 0, keeps the item.
                    if (time >= 0L) {
                        if (filter.minVersion > 0L && !TextUtils.isEmpty(appVersion)) {
                            long version = filter.parseVersion(appVersion);
                            if (version < filter.minVersion) {
                                EventLog.info("Event.Filter", "invalid ver " + version + " < " + filter.minVersion
                                        + ", original " + appVersion + " < " + (String) null);
                                tracking = false;
                            } else {
                                tracking = true;
                            }
                        } else {
                            tracking = true;
                        }
                    } else {
                        EventLog.info("Event.Filter", "invalid time " + time + " < " + 0L);
                        tracking = false;
                    }
                    shouldFilter = !tracking;
                }
                if (shouldFilter) {
                    // The iterator's remove drops the item from the batch while its id is
                    // collected for removal from the domain.
                    iterator.remove();
                    filtered.add(log.getLogId());
                }
            }
        }

        if (filtered != null && !filtered.isEmpty()) {
            EventLog.info("Event.Domain", "total " + total + ", tracking " + batch.size() + ", " + "filtered " + filtered.size() + " logs " + filtered);
            // Filtered ids are removed as if reported, so they are not retried; if the whole batch
            // was filtered out, the domain is reset and no request is sent.
            domain.removeReported(filtered);

            if (batch.isEmpty()) {
                // 重置计时器
                domain.reset();
                return;
            }
        }

        // Joins event strings with '$' and strips the trailing one, e.g. ["a=1", "b=2"] gives
        // "a=1$b=2".
        StringBuilder builder = new StringBuilder();
        for (EventItem item : batch) {
            builder.append(item.getEventString()).append("$");
        }

        int lastIndex = builder.length() - 1;
        String logs = (lastIndex >= 0 && '$' == builder.charAt(lastIndex) ? builder.deleteCharAt(lastIndex) : builder).toString();
        // An empty batch, or a single item with an empty event string, gives an empty payload and
        // resets the domain instead of sending.
        if (TextUtils.isEmpty(logs)) {
            domain.reset();
            return;
        }
        // These ids go to SendCallback, which removes them from the domain on success.
        ArrayList<String> logIds = new ArrayList<>(batch.size());
        for (EventItem item : batch) {
            logIds.add(item.getLogId());
        }
        EventLog.info("Event.Domain", domain.logPrefix + "sendRequest logs=" + CommandCommands.stringify(logIds));
        // flushing is set before the request so EventCenter will not cancel and restart the timer
        // while this batch is in flight.
        domain.flushing = true;
        domain.lastFlushTime = SystemClock.elapsedRealtime();
        SendCallback callback = new SendCallback(domain, logIds);
        String domainName = domain.url;
        EventDomainConfig config = ConfigManager.SingletonHolder.INSTANCE.getDomainConfig(domainName);
        if (!TextUtils.isEmpty(config.getRedirectUrl())) {
            domainName = config.getRedirectUrl();
        }
        String url;
        if (config.isHttpsEnabled()) {
            url = "https://" + domainName;
        } else {
            url = "http://" + domainName;
        }
        // An empty map is passed as the request's third argument.
        Map<String, String> responseCallback = new HashMap<>();
        EventRequest request = new EventRequest(url, logs, responseCallback, config.isGzipEnabled());
        // the encrypt level is read but not applied to the request here
        config.getEncryptLevel();

        // lazily create the request handler
        EventHandler handler = EventHandlerHolder.eventHandler;
        // Builds the shared handler once from the service loader's handler class, using a
        // double-checked lock; if instantiation throws, the trace is printed and the field stays
        // null.
        if (handler == null) {
            synchronized (EventHandlerHolder.class) {
                if (EventHandlerHolder.eventHandler == null) {
                    Class handlerClass = EventServiceLoader.service.handlerClass;
                    if (handlerClass != null) {
                        try {
                            EventHandlerHolder.eventHandler = (EventHandler) handlerClass.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            handler = EventHandlerHolder.eventHandler;
        }
        // The SendCallback is wrapped in a MainThreadCallback before the request is handed to the
        // handler.
        handler.handle(request, new MainThreadCallback(callback));
    }
}
