/*
 * Supplies the event library with its target URL, the common parameters and the hooks around
 * publishing. Every event goes to the same stats URL. Priority is 0 for every event, there is no
 * domain, general or signature config, and the rewrite leaves the name unchanged. The start,
 * importance and pre-publish hooks are handed to EventDelegateHelper along with this delegate.
 */
package app.event.delegate;

import android.os.Build;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.appcore.app.AppInfo;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.common.util.LogIdUtils;
import com.valdanor.pinduoduo.foundation.util.TimeUtils;
import com.valdanor.pinduoduo.event.config.EventDomainConfig;
import com.valdanor.pinduoduo.event.config.EventGeneralConfig;
import com.valdanor.pinduoduo.event.delegate.EventDelegateImpl;
import com.valdanor.pinduoduo.event.delegate.EventDelegateHelper;
import com.valdanor.pinduoduo.event.model.EventData;

import app.common.KvStore;
import app.network.config.UrlConfigDelegate;
import network.util.CollectSkipList;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EventDelegate implements EventDelegateImpl {

    @NonNull
    @Override
    public String getUrlWithEvent(EventData eventData) {
        // The event data is ignored; every event posts to the stats host with "/t.gif" appended.
        return UrlConfigDelegate.INSTANCE.getStatsUrl() + "/t.gif";
    }

    @Override
    public void prepareEnvironment() {
        // Passes this delegate to the helper so it can call back into the methods below.
        EventDelegateHelper.onStart(this);

    }

    @Override
    public int getPriorityWithEvent(String event, EventData eventData) {
        return 0;
    }

    @Override
    public EventDomainConfig getDomainConfig(String eventType) {
        // A null result means no per-domain config; the general config below is null as well.
        return null;
    }

    @Override
    public EventGeneralConfig getGeneralConfig() {
        return null;
    }

    @NonNull
    @Override
    public String getRewriteUrl(@NonNull String eventName, @NonNull EventData eventData) {
        // Returns the event name itself; EventRequestHandler later uses that name as the request
        // URL.
        return eventName;
    }

    @Override
    public Map<String, String> getSignatureWithEvent(String eventName, String paramsMsg,
            String providedKey) {
        return null;
    }

    @NonNull
    @Override
    public Map<String, String> getCommonParamsWithEvent(@NonNull String eventName,
            @NonNull EventData eventData) {
        // log_id differs per event; install_token is the installation's uuid, made once and kept
        // under KV_UUID (the uuid DeviceServiceImpl sends with the pdd id request).
        Map<String, String> commonParams = new HashMap<>(16);
        commonParams.put("app_version", AppInfo.getVersionName());
        String installToken = KvStore.sDefault.getString("KV_UUID", "");
        if (installToken == null || installToken.isEmpty()) {
            // A random UUID with its dashes removed leaves 32 hex characters.
            installToken = UUID.randomUUID().toString().replace("-", "");
            // Saving the token means later calls and later runs reuse the same value instead of
            // making a new one.
            KvStore.sDefault.putString("KV_UUID", installToken);
        }
        commonParams.put("install_token", installToken);
        commonParams.put("internal_version", String.valueOf(Foundation.instance().appTools().internalNo()));
        commonParams.put("log_id", LogIdUtils.generate());
        commonParams.put("manufacture", Build.MANUFACTURER);
        commonParams.put("model", Build.MODEL);
        // The string concatenation turns the net type into text.
        commonParams.put("network", CollectSkipList.getNetType() + "");
        commonParams.put("platform", "Android");

        long nowDeviceServerTime = System.currentTimeMillis();
        long nowTimestamp = TimeUtils.getOffsetTime();
        //本机时间与校准时间相差小于 1.5 s 时，取两者中的较大值作为时间戳发给服务器
        if (Math.abs(nowDeviceServerTime - nowTimestamp) < 1500L) {
            nowTimestamp = Math.max(nowDeviceServerTime, nowTimestamp);
        }
        commonParams.put("time", nowTimestamp + "");
        String duoId = KvStore.sDefault.getString("KV_DUO_ID", "");
        // The user id is the stored duo id, or "" when none is stored.
        commonParams.put("user_id", duoId != null ? duoId : "");
        return commonParams;
    }

    @Override
    public int getImportanceOfEvent(@NonNull EventData eventData) {
        return EventDelegateHelper.getImportance(this, eventData);
    }

    @Override
    public void willPublishEvent(@NonNull String eventName, int priority,
            @NonNull EventData eventData) {
        EventDelegateHelper.onEventReported(this, eventName, priority, eventData);
    }
}
