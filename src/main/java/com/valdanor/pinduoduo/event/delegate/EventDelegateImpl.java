/*
 * Contract a host implements to drive event reporting. It supplies general and per-domain configs,
 * each event's priority and importance, signature entries, target and rewrite URLs, and common
 * parameters. It also offers a setup call and a hook invoked before an event is published. The
 * priority returned here is the kind of value EventDomainConfig.getFlushInterval looks up.
 */
package com.valdanor.pinduoduo.event.delegate;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.event.annotation.PriorityDef;
import com.valdanor.pinduoduo.event.config.EventDomainConfig;
import com.valdanor.pinduoduo.event.config.EventGeneralConfig;
import com.valdanor.pinduoduo.event.model.EventData;

import java.util.Map;

@Keep
public interface EventDelegateImpl {
    void prepareEnvironment();

    @Nullable
    EventGeneralConfig getGeneralConfig();

    @PriorityDef
    int getPriorityWithEvent(@NonNull String event, @NonNull EventData data);

    int getImportanceOfEvent(@NonNull EventData data);

    @Nullable
    Map<String, String> getSignatureWithEvent(@Nullable String event, @Nullable String params, @Nullable String domain);

    @NonNull
    String getUrlWithEvent(@NonNull EventData data);

    @NonNull
    String getRewriteUrl(@NonNull String event, @NonNull EventData data);

    @NonNull
    Map<String, String> getCommonParamsWithEvent(@NonNull String event, @NonNull EventData data);

    @Nullable
    EventDomainConfig getDomainConfig(@NonNull String domain);

    void willPublishEvent(@NonNull String event, int importance, @NonNull EventData data);
}
