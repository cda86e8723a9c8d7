/*
 * Message listener that ties a handler's messages to one video view's progress callback, always
 * passing argument 1; the view is fixed at construction.
 */
package gallery.render;

import android.os.Message;

import com.valdanor.tormero.video.videoview.AbstractPddVideoView;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;

/**
 * 收到 what 为 0 的消息时调用 {@link AbstractPddVideoView#onProgress(int)}。
 */
public final class PlaybackHandlerCallback implements ThreadHandler.MessageListener {
    public final AbstractPddVideoView view;

    @Override
    public void handleMessage(Message msg) {
        // A null message is dropped before its what field is read, and any what other than 0 is
        // ignored.
        if (msg == null) {
            return;
        }
        if (msg.what == 0) {
            view.onProgress(1);
        }
    }

    public PlaybackHandlerCallback(AbstractPddVideoView view) {
        this.view = view;
    }
}
