package app.bridge;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.scheduling.i_2;
import com.valdanor.pinduoduo.scheduling.k_2;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.shell.TaskService;

/**
 * Adapts the TaskService contract onto the threadpool library; every task is tagged with the AVSDK
 * business id except computeTask.
 */
public class ThreadPoolBridge implements TaskService {
    public ThreadPoolBridge() {
    }

    @NonNull
    @Override
    public TaskHandle createTask(@NonNull TaskOptions options) {
        HandlerBuilder builder = HandlerBuilder.d(ThreadBiz.AVSDK);
        // The options are wrapped as the handler callback, so messages sent to the built handler
        // reach them.
        builder.f = new HandlerCallbackWrapper(options);
        i_2 threadHandler = builder.a();
        // The returned handle does not keep the built handler.
        return new ThreadHandle(threadHandler);
    }

    @Override
    public void postDelayed(String name, Runnable runnable, long delayed) {
        k_2.b_2.a.m(ThreadBiz.AVSDK, name, runnable, delayed);
    }

    @Override
    public void post(String name, Runnable runnable) {
        k_2.b_2.a.a.j(ThreadBiz.AVSDK, name, runnable);
    }

    @Override
    public void computeTask(String name, Runnable runnable) {
        // Compute work is tagged with the PlayerSdk sub-business rather than AVSDK.
        k_2.b_2.a.z(SubThreadBiz.PlayerSdk, name, runnable);
    }

    public static class ThreadHandle implements TaskHandle {

        public ThreadHandle(@NonNull i_2 threadHandler) {

        }

    }
}
