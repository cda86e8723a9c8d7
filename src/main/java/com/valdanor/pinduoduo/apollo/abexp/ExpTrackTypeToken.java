/*
 * Gson TypeToken capturing List<AbExpTrackConfigModel>; the configs argument is accepted but not
 * stored.
 */
package com.valdanor.pinduoduo.apollo.abexp;

import com.google.gson.reflect.TypeToken;
import com.valdanor.pinduoduo.arch.config.internal.abexp.AbExpTrackConfigModel;

import java.util.List;

public class ExpTrackTypeToken extends TypeToken<List<AbExpTrackConfigModel>> {
    public ExpTrackTypeToken(ExpTrackConfigs configs) {
    }
}
