/*
 * Copies each locally installed component into the version table once, as an install row, to form
 * a baseline, and remembers that this is done through a shared MMKV flag. The constructor reads
 * the local components only while the flag is unset. delayCheckMigration schedules checkMigration,
 * which checks the flag again under a file-based write lock before inserting.
 */
package com.valdanor.pinduoduo.arch.vita.record.version;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.database.VitaDatabaseProvider;
import com.valdanor.pinduoduo.arch.vita.database.version.VitaVersionInfo;
import com.valdanor.pinduoduo.arch.vita.fs.lock.VLock;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 已安装组件记录器，用于记录基线迁移标识
 */
public class InstalledCompRecorder {

  private static final String TAG = "Vita.InstalledCompRecorder";

  /**
   * 记录迁移状态的MMKV键
   */
  private static final String VITA_VERSION_IS_COMP_INSERT = "vita_version_is_comp_insert";

  private final IVitaMMKV mmkv = VitaContext.getModuleProvider().sharedMMKV();

  private final VLock lock =
      VLock.get(new File(VitaContext.getLockFileDir(), "installed_comp_record.vlock"));

  /**
   * 全局数据库对象
   */
  @NonNull
  private final VitaDatabaseProvider databaseProvider;

  /**
   * 存储在落地文件的本地组件
   */
  @NonNull
  public Collection<LocalComponentInfo> localComponentInfos;

  /**
   * 基线信息是否已插入标识
   */
  @Nullable
  private Boolean compInsert;

  public InstalledCompRecorder(@NonNull VitaDatabaseProvider database) {
    databaseProvider = database;
    // localComponentInfos stays null when the flag is already set; checkMigration then returns
    // before it reads the field.
    if (!isCompInsert()) {
      localComponentInfos =
          VitaContext.getModuleProvider().localCompInfoManager().getAllLocalComps();
    }
  }

  /**
   * 设置基线迁移状态
   */
  private void finishCompInsert() {
    compInsert = Boolean.TRUE;
    mmkv.putBoolean(VITA_VERSION_IS_COMP_INSERT, true);
  }

  /**
   * 判断基线信息是否已经插入
   *
   * @return true表示已存在，false表示不存在
   */
  private boolean isCompInsert() {
    // Only a true result is cached. While the flag is null or false, each call reads MMKV again,
    // so a migration finished elsewhere in the shared store is noticed.
    if (compInsert == null || !compInsert) {
      compInsert = mmkv.getBoolean(VITA_VERSION_IS_COMP_INSERT, false);
    }
    return compInsert;
  }

  // region 线上基线迁移（插入记录）

  /**
   * 检查是否已经迁移到线上基线
   */
  @WorkerThread
  public synchronized void checkMigration() {
    // 基线迁移，只做一次，反复检查是否迁移成功
    if (isCompInsert()) {
      return;
    }
    String key = "migration";
    // If the lock is not obtained within the 10000L wait, the method returns without migrating,
    // and a later call such as getInfosByCompId retries.
    if (!lock.tryLockWrite(key, 10000L)) {
      return;
    }
    try {
      // The flag is checked again after locking because another holder of the lock may have
      // finished the migration while this caller waited.
      if (!isCompInsert()) {
        Logger.i(TAG, "do migration");
        // 存储所有本地组件的版本，作为线上基线
        List<VitaVersionInfo> initInfoList = new ArrayList<>();
        for (LocalComponentInfo componentInfo : localComponentInfos) {
          initInfoList.add(new VitaVersionInfo(componentInfo, "install"));
        }
        databaseProvider.safelyVersionDao().insertAll(initInfoList);
        // The flag is set only after insertAll returns, so an exception leaves it false and the
        // next check retries the insert.
        finishCompInsert();
        Logger.i(TAG, "migration complete");
      }
    } catch (Exception e) {
      Logger.e(TAG, String.format("on catch exception in %s", key), e);
      HashMap<String, String> customData = new HashMap<>();
      customData.put("exception", e.toString());
      VitaContext.getErrorTracker().track(37, key, customData);
    } finally {
      // The lock is released on both success and failure, so a later retry can take it.
      lock.unlockWrite(key);
    }
  }

  /**
   * 初始化时延迟检查是否已迁移到线上基线
   */
  public void delayCheckMigration() {
    // Nothing is scheduled once the flag is set; otherwise checkMigration runs later on a newly
    // created BS-business handler.
    if (!isCompInsert()) {
      ThreadHandler handler = HandlerBuilder.createHandler(ThreadBiz.BS);
      handler.handler.postDelayed(this::checkMigration, 10000L);
    }
  }
  // endregion
}
