/*
 * Base for player listeners that keeps a weak reference to the session and forwards data and
 * events to it as session messages. Each helper re-reads the reference and does nothing once the
 * session is gone or was never given. ListenerRegistryImpl fills in the key and calls bindRegistry
 * and onReady when it adds a listener.
 */
package player.event;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.session.PlayerHost;

import player.report.PlayerReporter;

import java.lang.ref.WeakReference;

/**
 * 这里做了一些简单的模板代码
 * 1. tag创建， 方便输出相关日志
 * 2. 会话(PlayerHost)的弱引用. 方便发送事件用
 */
public abstract class BasePlayerListener implements PlayerListener {
    @Nullable
    public WeakReference<PlayerHost> sessionRef;
    /**
     * Defaults to the hash code as text; it is replaced by the source display name when a session
     * is given.
     */
    public String logTag = hashCode() + "";
    public String key;


    public BasePlayerListener(@Nullable PlayerHost session, @Nullable Context context) {
        if (session != null) {
            this.sessionRef = new WeakReference<>(session);
            this.logTag = session.getSourceInfo().displayName;
        }
    }

    @Nullable
    public PlayerHost getSession() {
        // Returns null when no reference was set or the session has been collected.
        return sessionRef != null && sessionRef.get() != null ? sessionRef.get() : null;
    }


    @Nullable
    public PlayerReporter getReporter() {
        PlayerHost session = getSession();
        return session != null ? session.getReporter() : null;
    }


    public void postData(int type, byte[] data, Bundle extra) {
        PlayerHost session = getSession();
        if (session != null) {
            // Message kind 4 carries raw data with the type as arg1, while postEvent uses kind 1
            // with no data; arg2 is 0 in both.
            session.sendMessage(4, type, 0, extra, data);
        }
    }

    public void postEvent(int type, Bundle extra) {
        PlayerHost session = getSession();
        if (session != null) {
            session.sendMessage(1, type, 0, extra, null);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onReady() {

    }


    @Override
    public final String getKey() {
        return key;
    }

    @Override
    public final void bindRegistry(@NonNull ListenerRegistry registry) {

    }

    @Override
    public final void attachMarker(PlayerMarker marker) {

    }

    @Override
    public void release() {

    }
}
