/*
 * Routes the shell's task requests onto the shared thread-pool delegate. Plain and delayed posts
 * go to the AVSDK business queue, compute tasks go to the PlayerSdk sub-business, and createTask
 * builds a work-type handler whose callback wraps the caller's options.
 */
package app.bridge;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.shell.TaskService;

public class ThreadPoolBridge implements TaskService {
    public ThreadPoolBridge() {
    }

    @NonNull
    @Override
    public TaskHandle createTask(@NonNull TaskOptions options) {
        // The handler is work-type and tagged AVSDK; the caller's options reach it only through
        // the callback wrapper, which must be assigned before build.
        HandlerBuilder builder = new HandlerBuilder(HandlerBuilder.HandlerType.Work, ThreadBiz.AVSDK);
        builder.callback = new HandlerCallbackWrapper(options);
        ThreadHandler threadHandler = builder.build();
        return new ThreadHandle(threadHandler);
    }

    @Override
    public void postDelayed(String name, Runnable runnable, long delayed) {
        ThreadPoolDelegate.Holder.INSTANCE.postDelayed(ThreadBiz.AVSDK, name, runnable, delayed);
    }

    @Override
    public void post(String name, Runnable runnable) {
        ThreadPoolDelegate.Holder.INSTANCE.post(ThreadBiz.AVSDK, name, runnable);
    }

    @Override
    public void computeTask(String name, Runnable runnable) {
        // Unlike post and postDelayed, this goes through subTask under the PlayerSdk sub-business
        // rather than the AVSDK queue.
        ThreadPoolDelegate.Holder.INSTANCE.subTask(SubThreadBiz.PlayerSdk, name, runnable);
    }

    public static class ThreadHandle implements TaskHandle {

        public ThreadHandle(@NonNull ThreadHandler threadHandler) {

        }

    }
}
