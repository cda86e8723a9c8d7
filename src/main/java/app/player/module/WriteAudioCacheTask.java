/*
 * When run, hands an audio cache byte array to the reporter along with the cached audio duration
 * read under param key 1005. It then posts the same array as data message -77001 with no bundle.
 */
package app.player.module;

import app.player.session.PlayerHost;
import media.player.param.DefaultParamHolder;
import player.report.PlayerReporter;

public final class WriteAudioCacheTask implements Runnable {
    public final NativeMessageModule eventSink;
    public final PlayerReporter cacheReporter;
    public final byte[] audioCache;
    public final PlayerHost cachePlayer;

    @Override
    public final void run() {
        NativeMessageModule sink = eventSink;
        PlayerReporter reporter = cacheReporter;
        byte[] audioCache = this.audioCache;
        PlayerHost cachePlayer = this.cachePlayer;
        // The reporter call comes before the post, and both get the same array instance.
        reporter.onSeiData(audioCache, ((DefaultParamHolder) cachePlayer.getParam(1005)).param.getInt64("int64_audio_cache_dur"));
        sink.postData(-77001, audioCache, null);
    }

    public WriteAudioCacheTask(NativeMessageModule eventSink, PlayerReporter cacheReporter, byte[] audioCache, PlayerHost cachePlayer) {
        this.eventSink = eventSink;
        this.cacheReporter = cacheReporter;
        this.audioCache = audioCache;
        this.cachePlayer = cachePlayer;
    }
}
