/*
 * Holds the experiment tracking config list and the entity types stored per experiment key.
 * getTrackConfigs parses the remote "ab_center.new_report_config" string only while the current
 * list is null or empty. After its first successful parse it registers an ExpConfigListener, which
 * from then on overwrites trackConfigs directly when that entry changes. The parsed flag stops
 * later parses from registering another listener. ExpEntity takes one of two shapes: an item
 * entity of type 1 or a uid-list entity of type 2.
 */
package com.valdanor.pinduoduo.apollo.abexp;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.config.internal.abexp.AbExpTrackConfigModel;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExpTrackConfigs {
    public AtomicBoolean parsed = new AtomicBoolean(false);
    public List<AbExpTrackConfigModel> trackConfigs = new CopyOnWriteArrayList();

    public List<AbExpTrackConfigModel> getTrackConfigs() {
        // An empty list also triggers a reparse, so an empty remote config is read again on every
        // call.
        if (this.trackConfigs == null || this.trackConfigs.isEmpty()) {
            String config = RemoteConfig.getInstance().getString("ab_center.new_report_config", "");
            // When the config is missing, the current list is returned as it is and no listener is
            // registered.
            if (TextUtils.isEmpty(config)) {
                Logger.w("Apollo.ABExpPairs", "parseAbExpTrackNewConfig expTrackDatas is empty");
                return this.trackConfigs;
            }
            try {
                Gson g = new Gson();
                this.trackConfigs = (List) g.fromJson(config, new ExpTrackTypeToken(this).getType());
                if (!this.parsed.get()) {
                    RemoteConfig.getInstance().registerListener("ab_center.new_report_config", false, new ExpConfigListener(this, g));
                    this.parsed.set(true);
                }
                // Gson yields null for input such as "null", so the field is reset to an empty
                // list to keep callers away from null.
                if (this.trackConfigs == null) {
                    this.trackConfigs = new CopyOnWriteArrayList();
                }
            } catch (Exception exception) {
                Logger.e("Apollo.ABExpPairs", "parseAbExpTrackNewConfig exception", exception);
            }
        }
        return this.trackConfigs;
    }

    /**
     * Type 1 entities carry an item and type 2 entities carry uids; without a no-argument
     * constructor Gson creates instances without calling either constructor, so a parsed entity's
     * type comes only from the JSON.
     */
    public static class ExpEntity {
        public ExpItem item;
        public int type;
        public List<String> uids;

        public ExpEntity(ExpItem item) {
            this.item = item;
            this.type = 1;
        }

        public ExpEntity(List<String> list) {
            this.uids = list;
            this.type = 2;
        }
    }

    public static class ExpItem {
        @SerializedName("v")
        @Nullable
        public String value;

        @Override
        public String toString() {
            return "ABExpItem{key='" + ((String) null) + "', value='" + this.value + "', tag='" + ((String) null) + "', delete=false, strategy=0, valueDigest='" + ((String) null) + "'}";
        }

    }
}
