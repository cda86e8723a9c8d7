/*
 * Callback contract for reporting playback progress against duration, with a timestamp.
 */
package player.state;

public interface ProgressListener {
    void onProgress(long progress, long duration, long timestamp);
}
