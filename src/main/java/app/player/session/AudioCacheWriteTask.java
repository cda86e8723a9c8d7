/*
 * On run, passes the data to the reporter along with the player's audio cache duration, then
 * forwards the same bytes to the handler as data message -77001.
 */
package app.player.session;

import media.player.param.DefaultParamHolder;
import player.report.PlayerReporter;

public final class AudioCacheWriteTask implements Runnable {
    public final NativeMessageHandler handler;
    public final PlayerReporter reporter;
    public final byte[] data;
    public final PlayerHost player;

    public AudioCacheWriteTask(NativeMessageHandler handler, PlayerReporter reporter, byte[] data, PlayerHost player) {
        this.handler = handler;
        this.reporter = reporter;
        this.data = data;
        this.player = player;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The duration lookup and cast run before the send, so if either throws, the bytes are not
        // forwarded to the handler.
        this.reporter.onSeiData(this.data, ((DefaultParamHolder) this.player.getParam(1005)).param.getInt64("int64_audio_cache_dur"));
        this.handler.sendData(-77001, this.data, null);
    }
}
