/*
 * Gives a no-op RemoteConfig. Every lookup returns the caller's default, or an empty, zero or null
 * value. Every listener registration reports false, and every lifecycle or refresh method does
 * nothing.
 */
package com.valdanor.pinduoduo.apollo.internal;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.remoteconfig.CompleteListener;
import com.valdanor.pinduoduo.remoteconfig.ContentListener;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.arch.config.GlobalListener;

import java.util.Map;

public class DefaultConfigApi extends RemoteConfig {
    @Override
    public void initialize() {

    }

    @Nullable
    @Override
    public RemoteConfig.ConfigHolder getExpValueReport() {
        // No experiment report exists, so callers must handle null.
        return null;
    }

    @Override
    public long getMonicaVersion() {
        // A version of 0 means no data has been received.
        return 0;
    }

    @Override
    public String getExpTag(String s) {
        return "";
    }

    @Override
    public String getExpValue(String s, String s1) {
        // The second argument is the caller's default and is returned unchanged, so
        // getExpValue("k", "fallback") gives "fallback".
        return s1;
    }

    @Override
    public String getExpTagForTrack(Map<String, String> map) {
        return "";
    }

    @Override
    public boolean getBoolean(String s, boolean b) {
        // The caller's default is the only answer. The same holds for getBooleanValue and
        // getString below.
        return b;
    }

    @Override
    public boolean getBooleanValue(String s, boolean b) {
        return b;
    }

    @Override
    public String getString(String s, @Nullable String s1) {
        return s1;
    }

    @Override
    public void addGlobalListener(GlobalListener globalListener) {

    }

    @Override
    public boolean registerListener(@Nullable String s, boolean b, ContentListener contentListener) {
        // false tells the caller the listener was not registered.
        return false;
    }

    @Override
    public void addExpKeyListener(String s, boolean b, CompleteListener completeListener) {

    }

    @Override
    public boolean isUpdated(int flag) {
        // Reports not updated for every flag.
        return false;
    }

    @Override
    public boolean unregisterListener(String s, ContentListener contentListener) {
        return false;
    }

    @Override
    public void refresh() {

    }

    @Override
    public long getLastSyncTime() {
        // 0 means no sync has ever happened.
        return 0;
    }

    @Override
    public void clearCache() {

    }

    @Override
    public void checkTimerQuery() {

    }

    @Override
    public void checkTimerQueryAll() {

    }
}
