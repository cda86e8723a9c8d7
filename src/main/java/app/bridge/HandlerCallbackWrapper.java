package app.bridge;

import android.os.Handler;
import android.os.Message;

import player.state.TimeoutHandler;
import app.shell.TaskService;

/**
 * Handler Callback 包装器
 * <p>
 * 实现 Handler.Callback 接口，把收到的消息交给 TimeoutHandler 分发。
 */
public final class HandlerCallbackWrapper implements Handler.Callback {
    public final TaskService.TaskOptions delegate;

    public HandlerCallbackWrapper(TaskService.TaskOptions delegate) {
        this.delegate = delegate;
    }

    /**
     * Handler 消息处理回调
     * <p>
     * 通过 TimeoutHandler 分发消息。
     *
     * @param msg 接收到的消息对象
     * @return 始终为 true，表示消息已处理
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // The cast means delegate must be a TimeoutHandler.WeakStateListener. Any other
        // TaskOptions throws ClassCastException when the first message arrives.
        TimeoutHandler.dispatchMessage(((TimeoutHandler.WeakStateListener) delegate).target, msg);
        // Returning true tells Handler that the message is consumed, so Handler.handleMessage is
        // not called afterwards.
        return true;
    }
}
