/*
 * Keeps the component version table in step with local installs. A VitaVersionRecordUpdater
 * listens to LocalCompInfoManager and, for each successful add, remove or upgrade, posts a
 * VersionRecordTask with an install or uninstall operator to a BS-business thread. Construction
 * builds the InstalledCompRecorder and schedules its baseline migration before it registers the
 * listener. Reads go through the version DAO.
 */
package com.valdanor.pinduoduo.arch.vita.record.version;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.arch.vita.database.VitaDatabaseProvider;
import com.valdanor.pinduoduo.arch.vita.database.version.VitaVersionInfo;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.vita.comp.local.LocalCompListenerNotifier;
import com.valdanor.pinduoduo.vita.version.task.VersionRecordTask;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.List;

public class VitaVersionRecorder {

  private static final String TAG = "Vita.VitaVersionRecorder";

  /**
   * 全局数据库对象
   */
  @NonNull
  public final VitaDatabaseProvider databaseProvider;

  /**
   * 组件版本记录实现类
   */
  @NonNull
  public final InstalledCompRecorder recorder;

  public VitaVersionRecorder(
      @NonNull VitaDatabaseProvider provider, @NonNull LocalCompInfoManager manager) {
    databaseProvider = provider;
    recorder = new InstalledCompRecorder(provider);
    // 初始化后延迟10秒钟，执行基线插入
    recorder.delayCheckMigration();
    // 先初始化 InstalledCompRecorder，再给 LocalCompInfoManager 添加监听
    manager.addListener(new VitaVersionRecordUpdater());
  }

  /**
   * 获取组件版本记录
   *
   * @param compId 组件 ID
   * @return 组件所有版本的使用信息
   */
  @WorkerThread
  @NonNull
  public List<VitaVersionInfo> getInfosByCompId(@NonNull String compId) {
    // Runs the baseline migration on this thread if it has not happened yet, so the query also
    // includes the baseline rows.
    recorder.checkMigration();
    return databaseProvider.safelyVersionDao().getByCompId(compId);
  }

  /**
   * 全局数据表中获取所有组件的版本记录
   *
   * @return 全局数据表中所有组件记录
   */
  @WorkerThread
  @NonNull
  public List<VitaVersionInfo> getAll() {
    // Unlike getInfosByCompId, this does not trigger the migration check, so the result may lack
    // baseline rows until the migration completes.
    return databaseProvider.safelyVersionDao().loadAll();
  }

  public class VitaVersionRecordUpdater implements LocalCompInfoManager.Listener {

    private static final String TAG = "Vita.VitaVersionRecordUpdater";

    private VitaVersionRecordUpdater() {}

    @Override
    public void onCompAdd(@NonNull LocalComponentInfo info, boolean success) {
      // Failed operations are not recorded.
      if (success) {
        updateVersionRecord(info, "install");
      }
    }

    @Override
    public void onCompRemove(@NonNull LocalComponentInfo info, boolean success) {
      if (success) {
        updateVersionRecord(info, "uninstall");
      }
    }

    @Override
    public void onCompUpgrade(
        @NonNull LocalComponentInfo oldInfo, @NonNull LocalComponentInfo newInfo, boolean success) {
      if (success) {
        // An upgrade is stored as an install of the new version; the old version gets no uninstall
        // row here.
        updateVersionRecord(newInfo, "install");
      }
    }

    @Override
    public void onCompDowngrade(
        LocalComponentInfo newInfo, LocalComponentInfo oldInfo, boolean success) {
      // Records nothing itself. It hands this listener and the arguments, in the order received,
      // to LocalCompListenerNotifier.notifyCompUpgrade.
      LocalCompListenerNotifier.notifyCompUpgrade(this, newInfo, oldInfo, success);
    }

    private void updateVersionRecord(@NonNull LocalComponentInfo info, @NonNull String operator) {
      Logger.i(
          TAG,
          "updateVersionRecord, compId : %s, version : %s, operator : %s",
          info.getCompId(),
          info.getCompVersion(),
          operator);
      ThreadBiz bizType = ThreadBiz.BS;
      ThreadHandler handler = HandlerBuilder.createHandler(bizType);
      // A new BS-business handler is created for every event, and the task receives this recorder,
      // the info and the operator, so the database write happens after the callback returns.
      handler.handler.post(new VersionRecordTask(VitaVersionRecorder.this, info, operator));
    }
  }
}
