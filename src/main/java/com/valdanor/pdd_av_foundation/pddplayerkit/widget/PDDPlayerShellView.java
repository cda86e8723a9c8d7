/*
 * Keeps playback settings on the view and runs playback through the PlaySessionManager singleton,
 * where sessions are stored by playSessionId so views with the same id share one session. Flags,
 * aspect ratio, options, data source and listeners are cached on the view. prepare then creates,
 * recycles or reuses a session for the id, replays the cached values onto it, and binds this
 * view's container and listeners. Most later calls look the session up by id. With no session they
 * do nothing, or return null, false or 0. setPlaySessionId should come before prepare. Changing an
 * id that was already set clears the cached settings and stops the old session. Protocol,
 * scenario, tag and render-type calls change state shared by every view, and most of them release
 * all sessions when the value changes.
 */
package com.valdanor.pdd_av_foundation.pddplayerkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pdd_av_foundation.pddplayerkit.entity.DataSource;
import com.valdanor.pdd_av_foundation.pddplayerkit.protocol.PDDPlaySessionConfig;

import core.media.common.log.Logger;
import core.media.player.kit.engine.PlayerSessionState;
import core.media.player.kit.engine.SessionPlayer;
import core.media.player.kit.event.OnErrorEventListener;
import core.media.player.kit.event.OnPlayerEventListener;
import core.media.player.kit.option.OptionValue;
import core.media.player.kit.receiver.DefaultReceiverGroup;
import core.media.player.kit.receiver.GroupValue;
import core.media.player.kit.receiver.OnReceiverEventListener;
import core.media.player.kit.receiver.ReceiverGroup;
import core.media.player.kit.session.DefaultPlaySession;
import core.media.player.kit.session.PlaySession;
import core.media.player.kit.session.PlaySessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

public class PDDPlayerShellView extends FrameLayout implements PlaySession {
    /**
     * Shared by every instance. The clock is truncated to an int to seed it, and each view takes
     * two consecutive values. Example: if the seed holds N, the first view gets session id N+1 and
     * view id N+2.
     */
    private static final AtomicInteger ID_SEED = new AtomicInteger((int) System.currentTimeMillis());

    /**
     * Created in setupView as a full-size child. setReceiverGroup adds it to the view again.
     * bindToPlaySession registers it with the manager under the session id.
     */
    public SessionContainer sessionContainer;
    public ReceiverGroup receiverGroup;
    public int playSessionId;
    /**
     * Stays false until the first setPlaySessionId, so the first call only records the id and
     * never clears cached settings.
     */
    public boolean hasSessionId;
    /**
     * Options cached so prepare can replay them onto a newly bound session. A later put for the
     * same key overwrites the earlier value, and the map is cleared when the session id changes.
     */
    public Map<String, OptionValue> pendingValues = new HashMap<>();

    /**
     * Local bitmask, pushed to the manager on prepare. Bit 16 also decides whether prepare seeks
     * back to a saved position.
     */
    public int flags;
    public int aspectRatio = 0;
    public DataSource dataSource;

    /**
     * Pushed onto the manager's view-id stack for the session id on each prepare that creates or
     * recycles a session.
     */
    public int playViewId;

    /**
     * Listeners are only stored here. bindToPlaySession hands them to the session, so a listener
     * set after binding reaches the session only at the next bind.
     */
    public OnPlayerEventListener playerEventListener;
    public OnErrorEventListener errorEventListener;

    public OnReceiverEventListener receiverEventListener;

    public PDDPlayerShellView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PDDPlayerShellView(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        setupView(context);
    }

    public final void setupView(Context context) {
        // Until setPlaySessionId is called, the session id comes from a counter seeded with the
        // low 32 bits of the clock. The view id is derived the same way and identifies this view
        // in the manager's per-session stacks.
        this.playSessionId = ID_SEED.incrementAndGet();
        this.playViewId = ID_SEED.incrementAndGet();
        SessionContainer sessionContainer = new SessionContainer(context);
        this.sessionContainer = sessionContainer;
        addView(sessionContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Logger.debug("PDDPlayerShellView", "playViewId is " + this.playViewId);
    }

    /**
     * Registers this view's container with the manager, then copies all three stored listeners
     * onto the session for this id, if one exists. A null listener is passed on as it is.
     */
    public final void bindToPlaySession() {
        Logger.info("PDDPlayerShellView", "bindToPlaySession sessionId is " + this.playSessionId + " playViewId is " + this.playViewId);
        PlaySessionManager.getInstance().setSessionContainer(this.playSessionId, this.sessionContainer);
        PlaySessionManager manager = PlaySessionManager.getInstance();
        if (manager.sessions.containsKey(this.playSessionId)) {
            PlaySession session = manager.sessions.get(this.playSessionId);
            if (session != null) {
                session.setOnErrorEventListener(this.errorEventListener);
            }
        }
        if (manager.sessions.containsKey(this.playSessionId)) {
            PlaySession session = manager.sessions.get(this.playSessionId);
            if (session != null) {
                session.setOnPlayerEventListener(this.playerEventListener);
            }
        }
        if (manager.sessions.containsKey(this.playSessionId)) {
            PlaySession session = manager.sessions.get(this.playSessionId);
            if (session != null) {
                session.setOnReceiverEventListener(this.receiverEventListener);
            }
        }
    }

    @Override
    public void setSessionContainer(SessionContainer sessionContainer) {
        // Only the manager is updated; the sessionContainer field is not. The next
        // bindToPlaySession registers the field's container again, replacing this one.
        PlaySessionManager.getInstance().setSessionContainer(this.playSessionId, sessionContainer);
    }

    @Override
    public void setReceiverGroup(ReceiverGroup receiverGroup) {
        // A null group is ignored, and the current group stays in place.
        if (receiverGroup == null) {
            return;
        }
        // The container is cleared and taken off whatever parent holds it before it is added here
        // again. Android's addView throws when a child still has a parent.
        this.sessionContainer.clearReceiverGroup();
        ViewParent parent = this.sessionContainer.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this.sessionContainer);
        }
        this.receiverGroup = receiverGroup;
        this.sessionContainer.setReceiverGroup(receiverGroup);
        addView(this.sessionContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        // Only cached. It reaches the manager on the next prepare.
        this.dataSource = dataSource;
    }

    @Override
    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        this.receiverEventListener = listener;
    }

    @Override
    public void setOnErrorEventListener(OnErrorEventListener listener) {
        this.errorEventListener = listener;
    }

    @Override
    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        this.playerEventListener = listener;
    }

    @Override
    public void addFlags(int i) {
        // New bits are ORed into the cache, and only those bits are forwarded if a session exists.
        // Example: flags 1, addFlags(16) gives 17.
        this.flags = i | this.flags;
        if (PlaySessionManager.getInstance().hasSession(this.playSessionId)) {
            PlaySessionManager.getInstance().addFlags(this.playSessionId, i);
        }
    }

    @Override
    public void removeFlags(int i) {
        // Clears the given bits locally and on any live session. Example: 17 & ~16 leaves 1.
        this.flags = this.flags & (~i);
        if (PlaySessionManager.getInstance().hasSession(this.playSessionId)) {
            PlaySessionManager manager = PlaySessionManager.getInstance();
            if (manager.sessions.containsKey(this.playSessionId)) {
                PlaySession session = manager.sessions.get(this.playSessionId);
                if (session != null) {
                    session.removeFlags(i);
                }
            }
        }
    }

    @Override
    public void setSpeed(float f) {
        // Speed is not cached, so a call made before a session exists has no effect.
        PlaySessionManager manager = PlaySessionManager.getInstance();
        if (manager.sessions.containsKey(this.playSessionId)) {
            PlaySession session = manager.sessions.get(this.playSessionId);
            if (session != null) {
                session.setSpeed(f);
            }
        }
    }

    @Override
    public void reset() {
        PlaySession session = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
        if (session != null) {
            session.reset();
        }
    }

    @Override
    public boolean isPlaying() {
        PlaySession session = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
        return session != null ? session.isPlaying() : false;
    }

    @Override
    public void refresh() {
        PlaySession session = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
        if (session != null) {
            session.refresh();
        }
    }

    @Override
    public void sendCommand(int i) {
        PlaySession session = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
        if (session != null) {
            session.sendCommand(i);
        }
    }

    @Override
    public void setProtocol(PDDPlaySessionConfig pDDPlaySessionConfig) {
        PlaySessionManager manager = PlaySessionManager.getInstance();
        PDDPlaySessionConfig config = manager.config;
        // A config that differs from the stored one releases every session in the manager, for all
        // views. The first config, or an equal one, keeps the sessions. Sessions created later in
        // prepare take the stored config.
        if (config != null && !config.equals(pDDPlaySessionConfig)) {
            manager.releaseAll();
        }
        manager.config = pDDPlaySessionConfig;
    }

    @Override
    public void start() {
        PlaySession session = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
        if (session != null) {
            session.start();
        }
    }

    @Override
    public void pause() {
        // After pausing, the session is moved to the head of recentSessions. prepare recycles from
        // the head, so a paused session becomes the next one recycled.
        PlaySessionManager manager = PlaySessionManager.getInstance();
        PlaySession session = manager.sessions.get(this.playSessionId);
        if (session != null) {
            session.pause();
            manager.recentSessions.remove(session);
            manager.recentSessions.addFirst(session);
        }
    }

    @Override
    public void stop() {
        PlaySessionManager.getInstance().stop(this.playSessionId);
    }

    @Override
    public void setAspectRatio(int i) {
        // Cached so prepare can apply it, and forwarded right away if a session already exists.
        this.aspectRatio = i;
        if (PlaySessionManager.getInstance().hasSession(this.playSessionId)) {
            PlaySessionManager.getInstance().setAspectRatio(this.playSessionId, this.aspectRatio);
        }
    }

    @Override
    public void setVolume(float f, float f2) {
        PlaySessionManager manager = PlaySessionManager.getInstance();
        if (manager.sessions.containsKey(this.playSessionId)) {
            PlaySession session = manager.sessions.get(this.playSessionId);
            if (session != null) {
                session.setVolume(f, f2);
            }
        }
    }

    @Override
    public void putOption(String key, @NonNull OptionValue value) {
        this.pendingValues.put(key, value);
        if (PlaySessionManager.getInstance().hasSession(this.playSessionId)) {
            PlaySessionManager.getInstance().putOption(this.playSessionId, key, value);
        }
    }

    @Override
    public void setRenderType(int i) {
        // Shared by all views and read only when prepare creates a new session, so existing
        // sessions keep their render type.
        PlaySessionManager.getInstance().renderType = i;
    }

    @Override
    public Bitmap getSnapshot() {
        PlaySession session = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
        return session != null ? session.getSnapshot() : null;
    }

    @Override
    public void seekTo(int i) {
        PlaySessionManager.getInstance().seekTo(this.playSessionId, i);
    }

    @Override
    public GroupValue getGroupValue() {
        // The session's group value is preferred. Without one, the value falls back to this view's
        // receiverGroup, which must then be a DefaultReceiverGroup for the cast to succeed.
        PlaySessionManager manager = PlaySessionManager.getInstance();
        GroupValue groupValue = null;
        if (manager.sessions.containsKey(this.playSessionId)) {
            PlaySession session = manager.sessions.get(this.playSessionId);
            if (session != null) {
                groupValue = session.getGroupValue();
            }
        }
        if (groupValue == null) {
            return this.receiverGroup != null ? ((DefaultReceiverGroup) this.receiverGroup).groupValue : null;
        }
        return groupValue;
    }

    @Override
    public PlayerSessionState getPlayerSessionState() {
        return PlaySessionManager.getInstance().getPlayerSessionState(this.playSessionId);
    }

    @Override
    public int getState() {
        PlaySession session = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
        // With no session, state, buffer, position and duration all read as 0.
        return session != null ? session.getState() : 0;
    }

    @Override
    public long getBufferPercentage() {
        PlaySession session = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
        return session != null ? session.getBufferPercentage() : 0L;
    }

    @Override
    public long getCurrentPosition() {
        PlaySession session = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
        return session != null ? session.getCurrentPosition() : 0L;
    }

    @Override
    public long getDuration() {
        PlaySession session = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
        return session != null ? session.getDuration() : 0L;
    }

    @Override
    public int getPlaySessionId() {
        // Returns the id even when the manager holds no session for it.
        return this.playSessionId;
    }

    @Override
    public void setPlaySessionId(int i) {
        // Only a change from an id that was already set resets anything. Flags, aspect ratio and
        // options are cleared, and the old session is stopped and detached from its container. The
        // data source and listeners are kept. Setting the same id again changes nothing.
        if (this.hasSessionId && i != this.playSessionId) {
            this.flags = 0;
            this.aspectRatio = 0;
            this.pendingValues.clear();
            if (PlaySessionManager.getInstance().hasSession(this.playSessionId)) {
                PlaySessionManager.getInstance().stop(this.playSessionId);
                PlaySession session = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
                if (session != null) {
                    SessionContainer sessionContainer = session.getSessionContainer();
                    if (sessionContainer != null) {
                        sessionContainer.detachSession();
                    }
                }
            }
        }
        this.playSessionId = i;
        this.hasSessionId = true;
    }

    @Override
    public void setPlayScenario(int i) {
        PlaySessionManager manager = PlaySessionManager.getInstance();
        // Only the first call simply sets the scenario. Every later call releases all sessions,
        // even when the value is unchanged.
        if (manager.playScenario == null) {
            manager.playScenario = i;
        } else {
            manager.releaseAll();
            manager.playScenario = i;
        }
    }

    @Override
    public void setSessionTags(String tag, String subTag) {
        PlaySessionManager manager = PlaySessionManager.getInstance();
        // a change of either non-empty tag invalidates all existing sessions
        boolean changed = (!TextUtils.isEmpty(manager.tag) && !TextUtils.equals(tag, manager.tag))
                || (!TextUtils.isEmpty(manager.subTag) && !TextUtils.equals(manager.subTag, subTag));
        // An empty stored tag never causes a release. Example: stored tag "" and new tag "a" keeps
        // the sessions and just stores "a".
        if (changed) {
            manager.releaseAll();
        }
        manager.tag = tag;
        manager.subTag = subTag;
    }

    @Override
    public void attachContainer(ViewGroup viewGroup) {
        PlaySessionManager manager = PlaySessionManager.getInstance();
        if (manager.sessions.containsKey(this.playSessionId)) {
            PlaySession session = manager.sessions.get(this.playSessionId);
            if (session != null) {
                session.attachContainer(viewGroup);
            }
        }
    }

    @Override
    @Deprecated
    public SessionContainer getSessionContainer() {
        // Always returns null. The view's own container is the sessionContainer field.
        return null;
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.debug("PDDPlayerShellView", " playSession id " + this.playSessionId + " detach from window --------");
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        Logger.debug("PDDPlayerShellView", " playSession id " + this.playSessionId + " attach from window ++++++++");
        super.onAttachedToWindow();
    }

    @Override
    public void prepare() {
        Logger.info("PDDPlayerShellView", "shell prepare");
        PlayerSessionState savedState = null;
        boolean needPrepare = true;
        // No session is registered for this id, so one is recycled or created, and then the cached
        // settings are replayed.
        if (!PlaySessionManager.getInstance().hasSession(this.playSessionId)) {
            PlaySessionManager manager = PlaySessionManager.getInstance();
            // A state saved when this id's session was recycled earlier. It is used below to seek
            // back once prepare has run.
            savedState = manager.savedStates.get(this.playSessionId);
            Logger.info("PDDPlayerShellView", "bindToPlaySession sessionId is " + this.playSessionId + " playViewId is " + this.playViewId);
            Context context = getContext();
            PlaySession session = null;
            // with three sessions alive, the one at the head of the queue is recycled
            if (manager.recentSessions.size() == 3) {
                PlaySession evicted = manager.recentSessions.poll();
                session = evicted;
                if (evicted != null) {
                    // The evicted session's state is saved under its own id so its view can resume
                    // later. The session is then reset, removed from both maps and reused for this
                    // id.
                    manager.savedStates.put(evicted.getPlaySessionId(), evicted.getPlayerSessionState());
                    evicted.reset();
                    manager.sessions.remove(Integer.valueOf(evicted.getPlaySessionId()));
                    manager.viewIdStacks.remove(Integer.valueOf(evicted.getPlaySessionId()));
                }
            }
            // The first view for an id starts a new stack. For later views, isViewBound decides
            // whether to skip setting up a session. This view's id is pushed in both cases.
            Stack<Integer> stack = manager.viewIdStacks.get(this.playSessionId);
            boolean viewBound;
            if (stack == null) {
                Stack<Integer> newStack = new Stack<>();
                newStack.push(this.playViewId);
                manager.viewIdStacks.put(this.playSessionId, newStack);
                viewBound = false;
            } else {
                viewBound = manager.isViewBound(stack, this.playViewId);
                stack.push(this.playViewId);
            }
            if (!viewBound) {
                // A new session is made only when nothing was recycled. It takes the manager
                // config, the scenario (1 if none is set, with the monitor turned off for 0), the
                // tags and the render type.
                if (session == null) {
                    DefaultPlaySession newSession = new DefaultPlaySession(context);
                    session = newSession;
                    PDDPlaySessionConfig config = manager.config;
                    if (config != null) {
                        newSession.config = config;
                    }
                    newSession.initialize();
                    if (manager.playScenario == null) {
                        manager.playScenario = 1;
                    }
                    int scenario = manager.playScenario;
                    newSession.playScenario = scenario;
                    SessionPlayer player = (SessionPlayer) newSession.player;
                    player.engine.setPlayScenario(scenario);
                    if (scenario == 0) {
                        player.monitor.setEnabled(false);
                    }
                    newSession.setSessionTags(manager.tag, manager.subTag);
                    int renderType = manager.renderType;
                    // The render-type comparison is made before the assignment, so it records
                    // whether the value actually changed.
                    newSession.renderTypeChanged = newSession.renderType != renderType;
                    newSession.renderType = renderType;
                    newSession.updateRender();
                }
                // The session is registered under this id and added at the tail of recentSessions,
                // which makes it the last candidate for recycling.
                manager.sessions.put(this.playSessionId, session);
                manager.recentSessions.add(session);
            }
            // Cached settings are replayed before binding. Null options are skipped, and the data
            // source is set last.
            PlaySessionManager.getInstance().setAspectRatio(this.playSessionId, this.aspectRatio);
            PlaySessionManager.getInstance().addFlags(this.playSessionId, this.flags);
            bindToPlaySession();
            for (String key : this.pendingValues.keySet()) {
                if (this.pendingValues.get(key) != null) {
                    PlaySessionManager.getInstance().putOption(this.playSessionId, key, this.pendingValues.get(key));
                }
            }
            PlaySessionManager.getInstance().setDataSource(this.playSessionId, this.dataSource);
        } else {
            DataSource dataSource = PlaySessionManager.getInstance().getPlayerSessionState(this.playSessionId) == null ? null : PlaySessionManager.getInstance().getPlayerSessionState(this.playSessionId).dataSource;
            // If the live session already has an equal data source, it is only rebound, not set up
            // or prepared again.
            if (dataSource != null && dataSource.equals(this.dataSource)) {
                needPrepare = false;
            }
            bindToPlaySession();
            Logger.info("PDDPlayerShellView", "origin dataSource is " + dataSource + " new dataSource is " + this.dataSource);
            if (needPrepare) {
                PlaySessionManager.getInstance().setDataSource(this.playSessionId, this.dataSource);
            }
        }
        if (needPrepare) {
            // Prepares the session for this id after either path has finished.
            PlaySession session = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
            if (session != null) {
                session.prepare();
            }
            // resume from the position saved when the session was recycled
            if (savedState != null && (this.flags & 16) == 16) {
                // Resumes only when a saved state exists and flag bit 16 is set. The saved long
                // position is cast to int for seekTo.
                int position = (int) savedState.position;
                PlaySession restored = PlaySessionManager.getInstance().sessions.get(this.playSessionId);
                if (restored != null) {
                    restored.seekTo(position);
                }
            }
        }
    }

    @Override
    public void release() {
        // Passing both ids lets the manager tell which view of a shared session is releasing.
        PlaySessionManager.getInstance().release(this.playSessionId, this.playViewId);
    }
}
