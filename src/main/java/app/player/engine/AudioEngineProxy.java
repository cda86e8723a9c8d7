/*
 * Wraps an audio file player and keeps a playing flag in step with the player's callbacks. The
 * constructor builds the event listener first and hands it to the new player, so callbacks from
 * that player update this object's flag. When listeners are set, start and error events are also
 * forwarded to the inner play controller. stop halts the player and clears the flag at once
 * instead of waiting for a callback.
 */
package app.player.engine;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratalix.audio.audioenginesdk.fileplayer.AEAudioFilePlayer;
import com.dratalix.audio.audioenginesdk.fileplayer.IAEAudioFilePlayerEven;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import java.util.Objects;

public class AudioEngineProxy {
    @NonNull
    public AEAudioFilePlayer player;
    /**
     * Created before player in the constructor because the player takes it as its constructor
     * argument.
     */
    public IAEAudioFilePlayerEven eventListener;
    public boolean playing;

    public boolean paused;
    @Nullable
    public AudioStartListener startListener;
    @Nullable
    public AudioErrorListener errorListener;
    public AudioEngineProxy() {
        this.playing = false;
        this.paused = false;
        this.eventListener = new IAEAudioFilePlayerEven() {
            @Override
            public void onAudioError(int errorCode) {
                AudioEngineProxy.this.playing = false;
                if (errorListener != null) {
                    // The controller is reached through the error listener's controller field; the
                    // extra bundle carries key_play_index set to 0.
                    InnerErrorCallback innerErrorListener = (InnerErrorCallback) errorListener;
                    Bundle bundle = new Bundle();
                    InnerPlayController controller = innerErrorListener.controller;
                    Objects.requireNonNull(controller);
                    bundle.putInt("key_play_index", 0);
                    PlayerLogger.e("InnerPlayController", innerErrorListener.controller.playerTag, "onErrorEvent, errorCode: " + errorCode + " extra: " + bundle);
                    InnerPlayController.notifyErrorListeners(innerErrorListener.controller, errorCode, bundle);
                }
            }

            @Override
            public void onAudioFinished() {
                // Finishing only clears the playing flag; no listener is told.
                AudioEngineProxy.this.playing = false;
            }

            @Override
            public void onAudioStart() {
                AudioEngineProxy.this.playing = true;
                if (startListener != null) {
                    InnerStartCallback innerStartListener = (InnerStartCallback) startListener;
                    // Start is reported to the controller as event 1001 with an empty bundle.
                    innerStartListener.controller.dispatchPlayEvent(1001, new Bundle());
                }
            }
        };
        this.player = new AEAudioFilePlayer(this.eventListener);
        PlayerLogger.i("AudioEngineProxy", "", "init");
    }
    public void stop() {
        player.stop();
        // Cleared right after the stop call, not in onAudioFinished, so the flag reads false as
        // soon as stop returns.
        this.playing = false;
    }
}
