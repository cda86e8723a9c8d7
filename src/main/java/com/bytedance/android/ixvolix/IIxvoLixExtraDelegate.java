/*
 * Service contract, extending the router's GlobalService and carrying a KEY constant, for a host
 * object that receives error and metric reports and supplies the log-write switch and per-name
 * partial split task settings. Every map parameter and the returned config map are nullable, so
 * both sides must handle an absent map.
 */
package com.bytedance.android.ixvolix;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valdanor.router.GlobalService;

import java.util.HashMap;

@Keep
public interface IIxvoLixExtraDelegate extends GlobalService {
    String KEY = "IxvoLixExtraDelegateForRouter";


    void reportError(int errorId, @Nullable String errorMsg, @Nullable HashMap<String, String> category, @Nullable HashMap<String, Long> metricsInt);

    void reportMetrics(int bizId, @Nullable HashMap<String, String> category, @Nullable HashMap<String, String> metricsFloat, @Nullable HashMap<String, Long> metricsInt);

    boolean getEnableXLogWrite();

    @Nullable
    HashMap<String, StPartialSplitTaskConfig> getPartialSplitTaskConfig();
}
