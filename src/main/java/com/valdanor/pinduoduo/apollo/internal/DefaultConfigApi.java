package com.valdanor.pinduoduo.apollo.internal;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.remoteconfig.CompleteListener;
import com.valdanor.pinduoduo.remoteconfig.ContentListener;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.arch.config.GlobalListener;

import java.util.Map;

/**
 * No-op RemoteConfig. Getters return the caller's default, or else false, 0, an empty string or
 * null, and registration calls report failure.
 */
public class DefaultConfigApi extends RemoteConfig {
    @Override
    public void initialize() {

    }

    @Nullable
    @Override
    public RemoteConfig.ConfigHolder getConfigInfo() {
        return null;
    }

    @Override
    public long getLong() {
        return 0;
    }

    @Override
    public String getString(String s) {
        return "";
    }

    @Override
    public String getStringOrDefault(String s, String s1) {
        // Always returns the given default, because no values are stored.
        return s1;
    }

    @Override
    public String toJson(Map<String, String> map) {
        return "";
    }

    @Override
    public boolean getBool(String s, boolean b) {
        return b;
    }

    @Override
    public boolean getBoolOrDefault(String s, boolean b) {
        return b;
    }

    @Override
    public String getStringWithDefault(String s, @Nullable String s1) {
        return s1;
    }

    @Override
    public void addGlobalListener(GlobalListener globalListener) {

    }

    @Override
    public boolean registerListener(@Nullable String s, boolean b, ContentListener contentListener) {
        // Returns false because no listener is ever kept.
        return false;
    }

    @Override
    public void addExpKeyListener(String s, boolean b, CompleteListener completeListener) {

    }

    @Override
    public boolean isEnabled(int flag) {
        return false;
    }

    @Override
    public boolean unregisterListener(String s, ContentListener contentListener) {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public long getLastUpdate() {
        return 0;
    }

    @Override
    public void clearCache() {

    }
}
