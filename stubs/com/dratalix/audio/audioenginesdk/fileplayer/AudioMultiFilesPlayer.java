package com.dratalix.audio.audioenginesdk.fileplayer;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the audio engine's native multi-file mixer (its library can't be had here, so it
 * plays no sound, and pause, play, ratio and volume change nothing): it keeps the loaded files by id
 * with their duration and the position of a seek, and tells the mix listener when a mix starts.
 */
public class AudioMultiFilesPlayer {
    /** The load result for a file that is not there (the file player's "file not exist"). */
    private static final int FILE_NOT_EXIST = -5;

    private final IAudioMixEvent event;
    private final Map<Integer, Long> durations = new HashMap<>();
    private long position;

    public AudioMultiFilesPlayer() {
        this(null);
    }

    public AudioMultiFilesPlayer(IAudioMixEvent event) {
        this.event = event;
    }

    public synchronized int loadAudioFile(String path, int fileId, boolean loop, boolean softDecoder) {
        if (path == null || !new File(path).isFile()) {
            return FILE_NOT_EXIST;
        }
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            // Not a media file the platform reads: its duration stays unknown.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        durations.put(fileId, duration);
        return 0;
    }

    public synchronized int startAudioMix(boolean voip) {
        if (event != null) {
            event.onAudioMixStart();
        }
        return 0;
    }

    public synchronized void stopAudioMix() {
        position = 0;
    }

    public synchronized void startFileMix(int fileId) {
        position = 0;
    }

    public void pause() {
    }

    public void play() {
    }

    public void pauseThread() {
    }

    public void resumeThread() {
    }

    public synchronized void seekTo(int fileId, long positionMs) {
        position = positionMs;
    }

    public synchronized long getFilePlayerPosition() {
        return position;
    }

    public synchronized long getDuration(int fileId) {
        Long duration = durations.get(fileId);
        return duration == null ? 0 : duration;
    }

    public void setPlayRatio(int fileId, float ratio) {
    }

    public void setVolume(int fileId, float volume) {
    }

    public synchronized void removeFileId(int fileId) {
        durations.remove(fileId);
    }

    public synchronized void removeAllFiles() {
        durations.clear();
    }
}
