package com.dratalix.audio.audioenginesdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.valdanor.core.log.Logger;

import java.nio.ByteBuffer;

/**
 * Plays 16-bit PCM through an AudioTrack: a thread asks the data source for each block (1024 frames,
 * or the track buffer's size when one is given, room for a slowed tempo's output) and writes what it
 * gives, until stopPlay (the track may be started again). A voip track plays on the call stream.
 */
public class AEAudioTrackPlayer {
    private static final String TAG = "AEAudioTrackPlayer";
    private final boolean voip;
    private AudioTrack track;
    private int blockSize;
    private volatile Thread playThread;

    public AEAudioTrackPlayer(boolean voip) {
        this.voip = voip;
    }

    public void initPlay(int sampleRate, int channel) {
        initPlay(sampleRate, channel, 0);
    }

    /**
     * The track's buffer is at least the platform's minimum.
     */
    public void initPlay(int sampleRate, int channel, int trackBuffer) {
        // Default block is 2048 bytes per channel, that is 1024 frames of 16-bit samples; stereo
        // gives 4096 bytes.
        this.blockSize = trackBuffer > 0 ? trackBuffer : channel * 2048;
        // Any channel count other than 1 plays as stereo.
        int channelMask = channel == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        // Initializing again frees the old track first.
        if (track != null) {
            track.release();
        }
        try {
            // The track buffer is trackBuffer when that exceeds the platform minimum, else the
            // minimum; trackBuffer 0 gives the minimum.
            track = new AudioTrack(voip ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, sampleRate,
                    channelMask, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, trackBuffer), AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "initPlay failed: " + e.getMessage());
            // A failed init leaves track null, so startPlay refuses to run.
            track = null;
        }
    }

    public void startPlay(IAudioTrackData source) {
        // Held locally so the thread keeps using its own track even if the field is later
        // replaced.
        final AudioTrack audioTrack = track;
        if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            Logger.e(TAG, "startPlay without an initialized track");
            return;
        }
        audioTrack.play();
        final ByteBuffer buffer = ByteBuffer.allocate(blockSize);
        Thread thread = new Thread(() -> {
            // Runs only while this thread is playThread; stopPlay or a later startPlay ends it at
            // the next check.
            while (playThread == Thread.currentThread()) {
                buffer.clear();
                int len = source.onAudioTrackData(buffer);
                if (len > 0) {
                    // The count is clamped to the buffer, so a source that reports too much cannot
                    // overrun it.
                    audioTrack.write(buffer.array(), 0, Math.min(len, buffer.capacity()));
                } else if (len < 0) {
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, TAG);
        // Set before start so that the new thread's first loop check passes.
        playThread = thread;
        thread.start();
    }

    public void stopPlay() {
        Thread thread = playThread;
        // Cleared first so the loop ends at its next check even while it is blocked in a write.
        playThread = null;
        if (thread != null) {
            // The interrupt cuts the 10 ms wait short; the track is stopped but not released.
            thread.interrupt();
        }
        AudioTrack audioTrack = track;
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.stop();
        }
    }
}
