/*
 * Keeps the player's audio focus in step with playback events: some events give focus up, others
 * reapply the volume and ask for focus again. Each change goes two ways. A task is posted on the
 * player to talk to the system AudioManager, and a call goes to the shared AudioFocusManager with
 * one of two listeners chosen by focusLevelEnabled. The three switches are read once at
 * construction, so a module keeps its choice for its whole life.
 */
package app.player.module;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import app.player.session.PlayerHost;
import app.shell.AppShell;
import app.util.StringHelper;
import player.audiofocus.AudioFocusManager;
import player.thread.PlayerThreadImpl;

/**
 * 处理尝试获取音频的焦点
 */

public class AudioFocusModule extends PlayerModule {
    private static final String TAG = "AudioManagerModule";

    /**
     * Picks which event refreshes focus: -99100 when set, -99004 when clear, so exactly one of the
     * two does.
     */
    public boolean fixAudioManagerEnabled;

    /**
     * Set true when a system request is granted, then rewritten by each later focus change.
     */
    public boolean hasAudioFocus;

    /**
     * Gain kind sent with the direct system request, while the shared manager is asked for a
     * transient gain.
     */
    public int focusGain = AudioManager.AUDIOFOCUS_GAIN;

    /**
     * When set, a muted player still asks for focus if the shared manager reports its listener as
     * suspended.
     */
    public boolean requestFocusOptEnabled;

    /**
     * Chooses dummyFocusListener over fallbackFocusListener in both calls into the shared manager.
     */
    public boolean focusLevelEnabled;

    /**
     * Cleared on events -99089 and -99007 and handed to the shared manager on each refresh.
     */
    public boolean pausedByUser;
    /**
     * Null until ensureAudioManager finds a context; while it is null, RequestAudioFocusTask makes
     * no request.
     */
    @Nullable
    public AudioManager audioManager;
    public int streamType;

    public AudioManager.OnAudioFocusChangeListener focusListener = new FocusGrantListener();

    public DummyFocusListener dummyFocusListener = new ExternalFocusListener();

    public AudioManager.OnAudioFocusChangeListener fallbackFocusListener = new FocusRetryListener();

    public AudioFocusModule(@NonNull PlayerHost player) {
        super(player);

        requestFocusOptEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_request_audio_focus_opt_0652", false);
        fixAudioManagerEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_fix_audio_manager_module_0656", false);
        focusLevelEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_audio_focus_level_6610", false);
    }

    @Override
    public void onEvent(int what, @Nullable Bundle param) {
        // -99089 and -99007 clear pausedByUser and call requestFocus with true, and -99005 calls
        // it with false.
        switch (what) {
            case -99089:
            case -99007:
                pausedByUser = false;
                requestFocus(true);
                break;
            case -99005:
                requestFocus(false);
                break;
            case -99100:
                if (fixAudioManagerEnabled) {
                    refreshAudioFocus();
                }
                break;
            case -99004:
                if (!fixAudioManagerEnabled) {
                    refreshAudioFocus();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives focus up rather than asking for it: it posts an AbandonFocusTask and abandons in the
     * shared manager, passing the argument, which hides the field of the same name.
     */
    public final void requestFocus(boolean pausedByUser) {
        PlayerHost player = getPlayer();
        if (player != null) {
            // Fills audioManager before the task is posted.
            ensureAudioManager();
            player.post(new AbandonFocusTask(this));
            AudioFocusManager.getInstance().abandonAudioFocus(focusLevelEnabled ? dummyFocusListener : fallbackFocusListener, pausedByUser);
        }
    }

    /**
     * Looks the service up only while it is still null; a missing context leaves it null and the
     * next call tries again.
     */
    public final void ensureAudioManager() {
        Context context = AppShell.getInstance().getContext();
        if (audioManager == null && context != null) {
            audioManager = (AudioManager) SensitiveApi.getSystemService(context, Context.AUDIO_SERVICE);
        }
    }

    public final void refreshAudioFocus() {
        PlayerHost player = getPlayer();
        if (player != null) {
            // Volume is reapplied before any request: muted gives 0, 0, otherwise both channels
            // get the stored media-state volume.
            if (player.isMute()) {
                player.setVolume(0, 0);
            } else {
                player.setVolume(player.getMediaState().volume, player.getMediaState().volume);
            }
            AudioFocusManager manager = focusLevelEnabled ? AudioFocusManager.getInstance() : AudioFocusManager.getInstance();
            AudioManager.OnAudioFocusChangeListener listener = focusLevelEnabled ? dummyFocusListener : fallbackFocusListener;
            boolean listenSuspended = manager.isListenerSuspended(listener);
            // Asks for focus when not muted, or when muted with requestFocusOptEnabled and a
            // suspended listener; for example, muted with the flag off skips both requests.
            if (!player.isMute() || requestFocusOptEnabled && listenSuspended) {
                ensureAudioManager();
                player.post(new RequestAudioFocusTask(this));
                // The shared manager gets a transient gain with the pausedByUser field and
                // streamType, while the posted task uses focusGain.
                AudioFocusManager.getInstance().adjustAudioFocus(focusLevelEnabled ? dummyFocusListener : fallbackFocusListener, player, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, pausedByUser, streamType);
            }
        }
    }

    /**
     * Adds no methods; it only gives ExternalFocusListener a type of its own.
     */
    public interface DummyFocusListener extends AudioManager.OnAudioFocusChangeListener {
    }

    /**
     * Changes of the focus this module asked the system for.
     */
    public class FocusGrantListener implements AudioManager.OnAudioFocusChangeListener {
        public AudioFocusModule getModule() {
            return AudioFocusModule.this;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            StringHelper.logPlayerInfo("onAudioFocusChange ", focusChange, TAG, tag);
            // AudioManager loss codes are negative and gain codes positive, so -2 clears the flag
            // and 1 sets it.
            hasAudioFocus = focusChange >= 0;
            PlayerThreadImpl.runOnUiThread(new FocusGrantTask(this, focusChange));
        }
    }

    /**
     * Changes of the focus the players' shared focus stack holds for this module.
     */
    public class ExternalFocusListener implements DummyFocusListener {
        public AudioFocusModule getModule() {
            return AudioFocusModule.this;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            PlayerLogger.i(TAG, tag, "onDummyAudioFocusChange " + focusChange);
            // Only logs and hands the change to the UI thread; it leaves hasAudioFocus as it is.
            PlayerThreadImpl.runOnUiThread(new ExternalFocusGrantTask(this, focusChange));
        }
    }

    /**
     * Changes of the focus the shared stack holds when focus levels are off.
     */
    public class FocusRetryListener implements AudioManager.OnAudioFocusChangeListener {
        public AudioFocusModule getModule() {
            return AudioFocusModule.this;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            PlayerLogger.i(TAG, tag, "onDummyAudioFocusChange " + focusChange);
            // Works like ExternalFocusListener but runs FocusGrantRetryTask.
            PlayerThreadImpl.runOnUiThread(new FocusGrantRetryTask(this, focusChange));
        }
    }
}
