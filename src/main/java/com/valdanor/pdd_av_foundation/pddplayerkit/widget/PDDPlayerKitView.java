/*
 * Wraps a PlaySession inside a FrameLayout and forwards nearly every PlaySession call unchanged to
 * that wrapped session. The constructor creates a DefaultPlaySession and attaches it with this
 * view as its container. The view adds two behaviours of its own. onKeyDown turns headset and
 * media keys into start or pause calls. release sets needsReattach, so the next prepare rebuilds
 * the DefaultPlaySession and attaches it again before preparing. setPlaySession can replace the
 * wrapped session at any time.
 */
package com.valdanor.pdd_av_foundation.pddplayerkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pdd_av_foundation.pddplayerkit.entity.DataSource;
import com.valdanor.pdd_av_foundation.pddplayerkit.protocol.PDDPlaySessionConfig;

import core.media.player.kit.engine.PlayerSessionState;
import core.media.player.kit.event.OnErrorEventListener;
import core.media.player.kit.event.OnPlayerEventListener;
import core.media.player.kit.option.OptionValue;
import core.media.player.kit.receiver.GroupValue;
import core.media.player.kit.receiver.OnReceiverEventListener;
import core.media.player.kit.receiver.ReceiverGroup;
import core.media.player.kit.session.DefaultPlaySession;
import core.media.player.kit.session.PlaySession;

public class PDDPlayerKitView extends FrameLayout implements PlaySession {
    /**
     * The wrapped session that receives all forwarded calls. prepare casts it to
     * DefaultPlaySession when needsReattach is set, so any session set with setPlaySession must be
     * a DefaultPlaySession if prepare may follow a release.
     */
    public PlaySession playSession;
    /**
     * Set by release and cleared by the next prepare once the rebuild is done, so only the first
     * prepare after a release rebuilds.
     */
    public boolean needsReattach;

    public PDDPlayerKitView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PDDPlayerKitView(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        DefaultPlaySession session = new DefaultPlaySession(getContext());
        this.playSession = session;
        // Attaching here, in the constructor, means the default session already renders into this
        // view before any other call is made.
        session.attachContainer(this);
    }

    public void setPlaySession(@NonNull PlaySession session) {
        // The old session is released only when a different instance is passed in. Passing the
        // current instance again just attaches it again. needsReattach is left as it was.
        if (this.playSession != session) {
            this.playSession.release();
        }
        this.playSession = session;
        session.attachContainer(this);
    }

    @Override
    public void removeFlags(int i) {
        this.playSession.removeFlags(i);
    }

    @Override
    public void addFlags(int i) {
        this.playSession.addFlags(i);
    }

    @Override
    public void sendCommand(int i) {
        this.playSession.sendCommand(i);
    }

    @Override
    public void refresh() {
        this.playSession.refresh();
    }

    @Override
    public void putOption(String key, @NonNull OptionValue value) {
        this.playSession.putOption(key, value);
    }

    @Override
    public void setSessionTags(String tag, String subTag) {
        this.playSession.setSessionTags(tag, subTag);
    }

    @Override
    public void attachContainer(ViewGroup viewGroup) {
        this.playSession.attachContainer(viewGroup);
    }

    @Override
    public void seekTo(int i) {
        this.playSession.seekTo(i);
    }

    @Override
    public SessionContainer getSessionContainer() {
        return this.playSession.getSessionContainer();
    }

    @Override
    public long getBufferPercentage() {
        return this.playSession.getBufferPercentage();
    }

    @Override
    public long getCurrentPosition() {
        return this.playSession.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return this.playSession.getDuration();
    }

    @Override
    public GroupValue getGroupValue() {
        return this.playSession.getGroupValue();
    }

    @Override
    public int getPlaySessionId() {
        return this.playSession.getPlaySessionId();
    }

    @Override
    public PlayerSessionState getPlayerSessionState() {
        return this.playSession.getPlayerSessionState();
    }

    @Override
    public Bitmap getSnapshot() {
        return this.playSession.getSnapshot();
    }

    @Override
    public int getState() {
        return this.playSession.getState();
    }

    @Override
    public boolean isPlaying() {
        return this.playSession.isPlaying();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // back, volume, mute, menu and call keys keep the default handling; media keys drive playback
        if (i != KeyEvent.KEYCODE_BACK && i != KeyEvent.KEYCODE_VOLUME_UP && i != KeyEvent.KEYCODE_VOLUME_DOWN && i != KeyEvent.KEYCODE_VOLUME_MUTE && i != KeyEvent.KEYCODE_MENU && i != KeyEvent.KEYCODE_CALL && i != KeyEvent.KEYCODE_ENDCALL) {
            // Headset hook and play/pause toggle on the current playing state. Each returns true,
            // so FrameLayout never sees these keys.
            if (i == KeyEvent.KEYCODE_HEADSETHOOK || i == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (isPlaying()) {
                    this.playSession.pause();
                    return true;
                }
                this.playSession.start();
                return true;
            }
            // Play only starts when nothing is playing. The key is consumed in both cases.
            if (i == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!isPlaying()) {
                    this.playSession.start();
                    return true;
                }
                return true;
            }
            // Stop is handled like pause, not like stop(). The key is consumed even when nothing
            // is playing.
            if (i == KeyEvent.KEYCODE_MEDIA_STOP || i == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (isPlaying()) {
                    this.playSession.pause();
                    return true;
                }
                return true;
            }
        }
        // The keys excluded above and any key not handled reach FrameLayout's default handling.
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void pause() {
        this.playSession.pause();
    }

    @Override
    public void prepare() {
        // After a release, the session is rebuilt on the view's current context and attached to
        // this view again. The flag is then cleared so later prepares go straight to preparing.
        if (this.needsReattach) {
            ((DefaultPlaySession) this.playSession).rebuild(getContext(), null);
            this.playSession.attachContainer(this);
            this.needsReattach = false;
        }
        this.playSession.prepare();
    }

    @Override
    public void release() {
        this.playSession.release();
        // The flag is set after releasing, so the next prepare knows the session has to be rebuilt
        // first.
        this.needsReattach = true;
    }

    @Override
    public void reset() {
        this.playSession.reset();
    }

    @Override
    public void setAspectRatio(int i) {
        this.playSession.setAspectRatio(i);
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        this.playSession.setDataSource(dataSource);
    }

    @Override
    public void setOnErrorEventListener(OnErrorEventListener listener) {
        this.playSession.setOnErrorEventListener(listener);
    }

    @Override
    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        this.playSession.setOnPlayerEventListener(listener);
    }

    @Override
    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        this.playSession.setOnReceiverEventListener(listener);
    }

    @Override
    public void setPlayScenario(int i) {
        this.playSession.setPlayScenario(i);
    }

    @Override
    public void setPlaySessionId(int i) {
        this.playSession.setPlaySessionId(i);
    }

    @Override
    public void setProtocol(PDDPlaySessionConfig pDDPlaySessionConfig) {
        this.playSession.setProtocol(pDDPlaySessionConfig);
    }

    @Override
    public void setReceiverGroup(ReceiverGroup receiverGroup) {
        this.playSession.setReceiverGroup(receiverGroup);
    }

    @Override
    public void setRenderType(int i) {
        this.playSession.setRenderType(i);
    }

    @Override
    public void setSessionContainer(SessionContainer sessionContainer) {
        this.playSession.setSessionContainer(sessionContainer);
    }

    @Override
    public void setSpeed(float f) {
        this.playSession.setSpeed(f);
    }

    @Override
    public void setVolume(float f, float f2) {
        this.playSession.setVolume(f, f2);
    }

    @Override
    public void start() {
        this.playSession.start();
    }

    @Override
    public void stop() {
        this.playSession.stop();
    }

    /**
     * Returns the live wrapped session, which may have been swapped in by setPlaySession.
     */
    public PlaySession getPlaySession() {
        return this.playSession;
    }
}
