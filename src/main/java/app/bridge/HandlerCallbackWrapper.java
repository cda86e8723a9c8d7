package app.bridge;

import android.os.Handler;
import android.os.Message;

import app.shell.TaskService;

/**
 * Handler Callback 包装器
 * <p>
 * 实现 Handler.Callback 接口，把收到的消息交给任务选项分发（TimeoutHandler 的监听器即是如此）。
 */
public final class HandlerCallbackWrapper implements Handler.Callback {
    public final TaskService.TaskOptions delegate;

    public HandlerCallbackWrapper(TaskService.TaskOptions delegate) {
        this.delegate = delegate;
    }

    /**
     * Handler 消息处理回调
     * <p>
     * 通过任务选项分发消息。
     *
     * @param msg 接收到的消息对象
     * @return 始终为 true，表示消息已处理
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // The options receive the message when they handle messages, as the player's timeout
        // listener does (it hands each one to TimeoutHandler.dispatchMessage); others take none.
        if (delegate instanceof Handler.Callback) {
            ((Handler.Callback) delegate).handleMessage(msg);
        }
        // Returning true tells Handler that the message is consumed, so Handler.handleMessage is
        // not called afterwards.
        return true;
    }
}
