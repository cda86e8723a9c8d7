/*
 * Mutable record of one player session: lifecycle flags, error history, and a MediaState holding
 * dimensions, timing, audio setup and data source. The video size getters swap the stored
 * dimensions at 90 and 270 degrees of rotation. setDataSource flags a change of origin URL, and
 * pushErrorCode keeps a newest-first error stack. MediaState.copy makes a snapshot with its own
 * AudioParams but the same DataSource.
 */
package player.state;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.media.tronplayer.TronMediaMeta;
import com.valdanor.pdd_av_foundation.pddplayerkit.entity.DataSource;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.util.StringHelper;
import player.capability.ListenerAttachable;

import java.util.LinkedList;

public class PlayerState {
    public volatile boolean released;
    // the playback state the core last reported (20000 prepared, negative an error)
    public volatile int state;
    public boolean prepared;
    public boolean started;
    /** A player core exists for the session. */
    public boolean initialized;
    /** A start was asked for; the prepared player starts unless it was paused since. */
    public boolean startCommanded;
    /** A start waits for the render surface (session flag 64). */
    public boolean startWhenSurfaceReady;
    /** The player decodes SEI user data and hands it to the data listener. */
    public boolean userDataEnabled;
    public boolean paused = false;
    public boolean stopped = false;
    public boolean errorOccurred = false;
    public boolean muted = false;
    public boolean looping;
    public boolean seeking;
    public boolean buffering;
    public int bufferPercent;
    public boolean dataSourceChanged = false;
    public boolean completed = false;
    public boolean preparing = false;
    public boolean hardwareDecode = false;
    public long startTime = 0L;
    public boolean rendering = false;
    public int errorCount = 0;
    public volatile boolean stateLocked = false;
    public volatile MediaState mediaState = new MediaState();
    public ListenerAttachable dataSourceHolder;
    /**
     * Newest first: push adds at the head, so getFirst is the most recent code.
     */
    public LinkedList<Integer> errorCodes = new LinkedList();

    public PlayerState() {
    }

    /**
     * Returns the stored width when rotation is 0 or 180 and the stored height at 90 or 270, e.g.
     * width 1920, height 1080, rotation 90 gives 1080.
     */
    public int getVideoWidth() {
        if (this.mediaState.rotation == 90 || this.mediaState.rotation == 270) {
            return this.mediaState.videoHeight;
        } else {
            return this.mediaState.videoWidth;
        }
    }

    /**
     * Mirror of getVideoWidth: with width 1920, height 1080, rotation 0 this gives 1080, and at
     * 270 it gives 1920.
     */
    public int getVideoHeight() {
        if (this.mediaState.rotation == 90 || this.mediaState.rotation == 270) {
            return this.mediaState.videoWidth;
        } else {
            return this.mediaState.videoHeight;
        }
    }

    /**
     * Either a missing data source or one without a URI counts as empty.
     */
    public boolean isDataSourceEmpty() {
        return this.mediaState.dataSource == null || this.mediaState.dataSource.getUri() == null;
    }

    /**
     * Stores the raw width from "int_arg1" and height from "int_arg2", before rotation; missing
     * keys read as 0. Rotation is applied only when the getters read the values.
     */
    public void onVideoSizeChange(Bundle data) {
        this.mediaState.videoWidth = data.getInt("int_arg1");
        this.mediaState.videoHeight = data.getInt("int_arg2");
        PlayerLogger.d("PlayerState", "", StringHelper.builderFrom("onVideoSizeChange : videoWidth = ").append(this.mediaState.videoWidth).append(", videoHeight = ").append(this.mediaState.videoHeight).toString());
    }

    /**
     * The first code is always stored. Once the newest code is -20005, every later code is
     * dropped, so it stays at the head. Otherwise -20002 clears the history before being pushed.
     * Pushing -1, -20002, -3 gives [-3, -20002], and pushing -20005 then -20002 gives [-20005].
     */
    public void pushErrorCode(int error) {
        if (this.errorCodes.isEmpty()) {
            this.errorCodes.push(error);
        } else {
            int lastError = this.errorCodes.getFirst();
            if (lastError != -20005) {
                if (error == -20002) {
                    this.errorCodes.clear();
                }

                this.errorCodes.push(error);
            }
        }

    }

    /**
     * dataSourceChanged is set only when both the old and new sources are non-null and their
     * origin URLs differ, and it is never cleared here. Setting the first source, or null, leaves
     * the flag unchanged.
     */
    public void setDataSource(DataSource dataSource) {
        if (dataSource != null && this.mediaState.dataSource != null && !TextUtils.equals(dataSource.getOriginUrl(), this.mediaState.dataSource.getOriginUrl())) {
            this.dataSourceChanged = true;
        }

        this.mediaState.dataSource = dataSource;
    }

    /**
     * Audio format. The third constructor argument is stored as bitsPerSample.
     */
    static public class AudioParams {
        public int channels;
        public int sampleRate;
        public int bitsPerSample;

        public AudioParams(int channels, int sampleRate, int format) {
            this.channels = channels;
            this.sampleRate = sampleRate;
            this.bitsPerSample = format;
        }

        /**
         * Reads channels and sample rate from string-valued metadata, falling back to 2 and 44100.
         * Bit depth is fixed at 16 whatever the data holds.
         */
        public AudioParams(Bundle data) {
            this.channels = TronMediaMeta.getIntFromStringVal(data, "channels", 2);
            this.sampleRate = TronMediaMeta.getIntFromStringVal(data, "sample_rate", 44100);
            this.bitsPerSample = 16;
        }
    }

    static public class MediaState {
        public volatile int videoWidth;
        public volatile int videoHeight;
        /**
         * Degrees. Only 90 and 270 make PlayerState's getters swap videoWidth and videoHeight.
         */
        public int rotation;
        public int videoDecoder;
        public int audioDecoder;
        public long position;
        public long duration;
        /**
         * Speed and the three volume values start at 1.0.
         */
        public float speed = 1.0F;
        public float volume = 1.0F;
        public float leftVolume = 1.0F;
        public float rightVolume = 1.0F;
        @Nullable
        public AudioParams audioParams;
        public volatile boolean looping = false;
        public long bufferedBytes;
        public DataSource dataSource;

        public MediaState() {
        }

        /**
         * Copies fields one by one, so a field added to MediaState needs a line here too.
         * audioParams gets a new object, while dataSource stays the same reference.
         */
        public MediaState copy() {
            MediaState newState = new MediaState();
            newState.videoWidth = this.videoWidth;
            newState.videoHeight = this.videoHeight;
            newState.rotation = this.rotation;
            newState.videoDecoder = this.videoDecoder;
            newState.audioDecoder = this.audioDecoder;
            newState.position = this.position;
            newState.speed = this.speed;
            newState.volume = this.volume;
            newState.duration = this.duration;
            if (this.audioParams != null) {
                newState.audioParams = new AudioParams(this.audioParams.channels, this.audioParams.sampleRate, this.audioParams.bitsPerSample);
            }

            newState.looping = this.looping;
            newState.bufferedBytes = this.bufferedBytes;
            newState.dataSource = this.dataSource;
            return newState;
        }
    }
}
