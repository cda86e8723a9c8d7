/*
 * Metrics sink for Meco. It takes plain and daily counters by id, keyed reports that pair string
 * maps with long values, and static resource load metrics carried in a ResourceParams.
 */
package com.android.meco.base.report;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Reporter API for Meco
 */
public interface Reporter {
    void report(int id, int value);

    void reportDaily(int id, int value);

    void reportPMM(int code,
                   Map<String, String> stringValues,
                   Map<String, String> otherStringValue,
                   Map<String, Long> longValues);

    void reportKV(int checkCode,
                  Map<String, String> extraInfo,
                  Map<String, String> logMap,
                  Map<String, Long> longValues);

    void reportStaticResourceLoadMetrics(@NonNull ResourceParams resourceParams);
}
