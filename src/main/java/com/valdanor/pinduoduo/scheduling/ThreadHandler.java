package com.valdanor.pinduoduo.scheduling;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.lang.ref.WeakReference;

/**
 * Looper线程Handler
 * 提供线程消息处理功能，支持消息发送和处理
 */
public class ThreadHandler {
    
    /**
     * The underlying Android Handler; all post and send methods delegate to it and use its looper.
     */
    @NonNull
    public final Handler handler;
    
    /**
     * 消息回调接口
     */
    public interface MessageCallback {
        /**
         * 处理消息
         * @param message 消息对象
         */
        void handleMessage(@NonNull Message message);
    }
    
    /**
     * 消息监听器接口
     */
    public interface MessageListener {
        /**
         * 处理消息
         * @param message 消息对象
         */
        void handleMessage(@NonNull Message message);
    }

    /**
     * 构造函数
     * @param looper Looper对象
     */
    public ThreadHandler(@NonNull Looper looper, boolean isAsync) {
        // isAsync is not used; this creates a plain synchronous Handler with no callback.
        handler = new Handler(looper);
    }

    /**
     * 构造函数
     * @param biz 线程业务类型
     * @param looper Looper对象
     */
    public ThreadHandler(@NonNull ThreadBiz biz, @NonNull Looper looper) {
        // biz is not stored; it has no effect on the created handler.
        handler = new Handler(looper);
    }

    /**
     * 构造函数
     * @param biz 线程业务类型
     * @param looper Looper对象
     * @param callback 消息回调
     */
    @Deprecated
    public ThreadHandler(@NonNull ThreadBiz biz, @NonNull Looper looper, @NonNull MessageCallback callback) {
        Handler.Callback handlerCallback = new CallbackAdapter(callback);
        handler = new MessageHandler(looper, handlerCallback);
    }

    /**
     * 构造函数
     * @param biz 线程业务类型
     * @param looper Looper对象
     * @param listener 消息监听器
     */
    @Deprecated
    public ThreadHandler(@NonNull ThreadBiz biz, @NonNull Looper looper, @NonNull MessageListener listener) {
        // The listener is held only weakly, so the caller must keep a strong reference or messages
        // will be silently dropped.
        Handler.Callback handlerCallback = new WeakCallback(listener);
        handler = new MessageHandler(looper, handlerCallback);
    }

    /**
     * 构造函数
     * @param looper Looper对象
     * @param callback Handler回调
     */
    public ThreadHandler(@NonNull Looper looper, @Nullable Handler.Callback callback, boolean isAsync) {
        // callback may be null; MessageHandler then falls back to Handler.handleMessage, which
        // does nothing.
        handler = new MessageHandler(looper, callback);
    }

    /**
     * 获取Looper
     * @return Looper对象
     */
    @NonNull
    public Looper getLooper() {
        return handler.getLooper();
    }

    /**
     * 获取消息对象
     * @param what 消息类型
     * @return 消息对象
     */
    @NonNull
    public Message obtainMessage(int what) {
        return Message.obtain(handler, what);
    }

    /**
     * 发送空消息
     * @param what 消息类型
     * @param delayMs 延迟时间(毫秒)
     * @return 是否发送成功
     */
    public boolean sendEmptyMessageDelayed(int what, long delayMs) {
        return handler.sendEmptyMessageDelayed(what, delayMs);
    }

    /**
     * 发送消息
     * @param message 消息对象
     * @return 是否发送成功
     */
    public boolean sendMessage(@NonNull Message message) {
        return handler.sendMessage(message);
    }

    /**
     * 发送任务
     * @param task 任务对象
     * @return 是否发送成功
     */
    public boolean post(@NonNull Runnable task) {
        return handler.post(task);
    }

    /**
     * 发送到队列前端
     * @param task 任务对象
     * @return 是否发送成功
     */
    public boolean postAtFront(@NonNull Runnable task) {
        // Skips ahead of all queued messages, which can starve or reorder work already waiting;
        // use with care.
        return handler.postAtFrontOfQueue(task);
    }

    /**
     * 延迟发送任务
     * @param task 任务对象
     * @param delayMs 延迟时间(毫秒)
     * @return 是否发送成功
     */
    public boolean postDelayed(@NonNull Runnable task, long delayMs) {
        return handler.postDelayed(task, delayMs);
    }

    /**
     * 弱引用回调包装类
     */
    public static class WeakCallback implements Handler.Callback {
        @NonNull
        public final WeakReference<MessageListener> listenerRef;
        
        public WeakCallback(@NonNull MessageListener listener) {
            listenerRef = new WeakReference<>(listener);
        }
        
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // If the listener has been collected, the message is dropped and still reported as
            // handled.
            MessageListener listener = listenerRef.get();
            if (listener != null) {
                listener.handleMessage(message);
            }
            // Returning true stops Handler from calling handleMessage, even when no listener ran.
            return true;
        }
    }

    /**
     * 回调适配器
     */
    public static class CallbackAdapter implements Handler.Callback {
        @NonNull
        public final MessageCallback callback;
        
        public CallbackAdapter(@NonNull MessageCallback callback) {
            this.callback = callback;
        }
        
        @Override
        public boolean handleMessage(@NonNull Message message) {
            callback.handleMessage(message);
            // Always reports the message as handled, so a MessageHandler override of handleMessage
            // is never reached.
            return true;
        }
    }

    /**
     * 消息处理Handler
     */
    public static class MessageHandler extends Handler {
        
        /**
         * 构造函数
         * @param looper Looper对象
         * @param callback 回调
         */
        public MessageHandler(@NonNull Looper looper, @Nullable Callback callback) {
            super(looper, callback);
        }

        @Override
        public void dispatchMessage(@NonNull Message message) {
            super.dispatchMessage(message);
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
        }
    }

    /**
     * 空持有者类
     */
    public static class EmptyHolder {
    }
}
