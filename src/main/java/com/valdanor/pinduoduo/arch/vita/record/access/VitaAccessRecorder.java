/*
 * Records component access. Callers report accessed CompIdVer lists to dispatchOnCompAccessEvent,
 * which passes them to every registered listener, and reads go straight to the access DAO. When
 * the VitaAB access-recorder switch is on at construction, a built-in VitaAccessUpdater is
 * registered; it turns each event into an AccessUpdateTask posted to a BS-business thread, so the
 * database work runs off the caller's thread.
 */
package com.valdanor.pinduoduo.arch.vita.record.access;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.arch.vita.base.CompIdVer;
import com.valdanor.pinduoduo.arch.vita.database.VitaDatabaseProvider;
import com.valdanor.pinduoduo.arch.vita.database.access.VitaAccessInfo;
import com.valdanor.pinduoduo.arch.vita.listener.VitaAccessListener;
import com.valdanor.pinduoduo.arch.vita.utils.VitaAB;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.vita.access.task.AccessUpdateTask;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.ArrayList;
import java.util.List;

public class VitaAccessRecorder {

  private static final String TAG = "Vita.VitaAccessRecorder";

  @NonNull
  public final VitaDatabaseProvider databaseProvider;

  @NonNull
  private final List<VitaAccessListener> listeners = new ArrayList<>();

  public VitaAccessRecorder(@NonNull VitaDatabaseProvider provider) {
    databaseProvider = provider;
    // The switch is read only here, so turning it on later does not register the updater on an
    // existing recorder.
    if (VitaAB.enableVitaAccessRecorder()) {
      addListener(new VitaAccessUpdater());
    }
  }

  /**
   * Duplicates are not filtered, so a listener added twice is called twice for each event.
   */
  public synchronized void addListener(@NonNull VitaAccessListener listener) {
    listeners.add(listener);
  }

  /**
   * 查询一个组件访问信息
   *
   * @param compId      组件 ID
   * @param compVersion 组件版本
   * @return 对应组件的访问信息，如果数据库没有该组件信息，返回 null
   */
  @Nullable
  public VitaAccessInfo getInfoByCompIdVersion(@NonNull String compId, @NonNull String compVersion) {
    return databaseProvider.safelyAccessDao().getByCompIdVersion(compId, compVersion);
  }

  /**
   * 查询组件多版本的访问信息
   *
   * @param compId 组件 ID
   * @return 对应组件的多版本访问信息，如果数据库没有该组件信息，返回空列表
   */
  @WorkerThread
  @NonNull
  public List<VitaAccessInfo> getInfosByCompId(@NonNull String compId) {
    return databaseProvider.safelyAccessDao().getByCompId(compId);
  }

  /**
   * 查询所有组件版本的访问信息
   *
   * @return 表中所有记录
   */
  @WorkerThread
  @NonNull
  public List<VitaAccessInfo> getAll() {
    return databaseProvider.safelyAccessDao().loadAll();
  }

  /**
   * Each listener receives the same list instance, in registration order, and an empty list
   * reaches no listener.
   */
  public void dispatchOnCompAccessEvent(@NonNull List<CompIdVer> compIds) {
    if (CommandCommands.isEmpty(compIds)) {
      return;
    }
    // 遍历监听器列表的副本
    List<VitaAccessListener> tmp = new ArrayList<>(listeners);
    // Because the loop runs over a copy, a listener that adds or removes listeners inside
    // onCompAccess does not change the current pass.
    for (VitaAccessListener listener : tmp) {
      listener.onCompAccess(compIds);
    }
  }

  public synchronized void removeListener(@NonNull VitaAccessListener listener) {
    listeners.remove(listener);
  }

  public class VitaAccessUpdater implements VitaAccessListener {
    private static final String TAG = "Vita.VitaAccessUpdate";

    private VitaAccessUpdater() {}

    @Override
    public void onCompAccess(@NonNull List<CompIdVer> compIdVers) {
      ThreadBiz bizType = ThreadBiz.BS;
      ThreadHandler handler = HandlerBuilder.obtain(bizType);
      // The task holds this recorder, which gives it databaseProvider, and it runs later, so the
      // write finishes after onCompAccess has returned.
      handler.handler.post(new AccessUpdateTask(VitaAccessRecorder.this, compIdVers));
    }
  }
}
