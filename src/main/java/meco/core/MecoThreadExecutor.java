package meco.core;

import androidx.annotation.NonNull;

import com.android.meco.base.provider.DefaultThreadExecutorProvider;
import com.android.meco.base.provider.IThreadExecutorProvider;
import com.android.meco.base.provider.MecoApiProvider;

import meco.logger.MLog;

/**
 * Routes named tasks to the host's thread executor provider, or the default provider when the host
 * gives none. Each method logs the task name and forwards to the matching provider call with its
 * delay.
 */
public class MecoThreadExecutor {

  private static final String TAG = "Meco.MecoThreadFactory";

  public static void execSingleScheduled(@NonNull Runnable task, @NonNull String taskName,
      long delay) {
    MLog.i(TAG, "execBySingleScheduledExecutor, taskName: %s", taskName);
    getProvider().execBySingleScheduledExecutor(task, taskName, delay);
  }

  public static void execScheduled(@NonNull Runnable task, @NonNull String taskName, long delay) {
    MLog.i(TAG, "execByScheduledExecutor, taskName: %s", taskName);
    getProvider().execByScheduledExecutor(task, taskName, delay);
  }

  /**
   * Throws if InternalMeco has no delegate yet; a missing API provider or a null host executor
   * falls back to the default provider.
   */
  @NonNull
  public static IThreadExecutorProvider getProvider() {
    MecoApiProvider apiProvider = InternalMeco.getInstance().getMecoDelegate().getMecoApiProvider();
    IThreadExecutorProvider provider =
        apiProvider != null ? apiProvider.getThreadExecutorProvider() : null;
    return provider != null ? provider : DefaultThreadExecutorProvider.getInstance();
  }

  /**
   * Unlike the other two methods, this one takes the task name before the Runnable, matching the
   * provider's execUITask order.
   */
  public static void execOnUi(@NonNull String taskName, @NonNull Runnable task, long delay) {
    MLog.i(TAG, "execUITask, taskName: %s", taskName);
    getProvider().execUITask(taskName, task, delay);
  }
}
