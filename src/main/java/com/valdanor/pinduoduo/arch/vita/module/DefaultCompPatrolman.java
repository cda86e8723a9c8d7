/*
 * Runs a delayed patrol over locally installed components. startPatrol posts one task to a BS
 * handler delayTime ms after the call; it may first report the SDK launch cost, then, only in the
 * foreground main process with the read-test flag or debug mode on, queues a read of every local
 * component on a background pool and may delete the old lock directory. Each read goes to a
 * CompReadMonitor that reports event 91125 when at least 24 hours have passed since the stored
 * last read-test time, and otherwise to a listener that forwards events to CompReadCallbacks. That
 * last-read time is kept in the file manager's MMKV store, so the 24-hour window spans app
 * restarts.
 */
package com.valdanor.pinduoduo.arch.vita.module;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.IForeground;
import com.valdanor.pinduoduo.arch.vita.IVitaFileManager;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.ComponentFileSystem;
import com.valdanor.pinduoduo.arch.vita.fs.comp.CompReadListener;
import com.valdanor.pinduoduo.arch.vita.fs.comp.CompReadMonitor;
import com.valdanor.pinduoduo.arch.vita.fs.comp.ReadableVitaComp;
import com.valdanor.pinduoduo.arch.vita.fs.comp.VitaComp;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.utils.ProcessUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.vita.comp.read.CompReadCallbacks;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.util.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DefaultCompPatrolman implements CompPatrolman {
    private static final String TAG = "Vita.CompPatrolman";
    /**
     * MMKV key holding the wall-clock time in ms of the last read test that used the reporting
     * monitor.
     */
    private static final String LAST_READ_TEST_TIME = "vita_last_read_test_time";

    private final ComponentFileSystem compFileSystem;
    private final LocalCompInfoManager localCompInfoManager;
    private final IForeground foreground;
    /**
     * Delay in ms before the patrol task runs; the three-argument constructor passes 20 * 1000 =
     * 20000.
     */
    private final int delayTime;

    /**
     * 文件扩展名
     */
    private final String PATCH_LOCK_SUFFIX = "-patch.vlock";
    private final String LOCK_SUFFIX = ".vlock";

    public DefaultCompPatrolman(@NonNull ComponentFileSystem compFileSystem, @NonNull LocalCompInfoManager localCompInfoManager, @NonNull IForeground foreground) {
        this(compFileSystem, localCompInfoManager, foreground, 20 * 1000);
    }

    public DefaultCompPatrolman(@NonNull ComponentFileSystem compFileSystem, @NonNull LocalCompInfoManager localCompInfoManager, @NonNull IForeground foreground, int delayTime) {
        this.compFileSystem = compFileSystem;
        this.localCompInfoManager = localCompInfoManager;
        this.foreground = foreground;
        this.delayTime = delayTime;
    }

    /**
     * Returns true when the stored time is less than the given number of hours old.
     */
    private boolean isLastReadTestTimeIn(long hour) {
        IVitaFileManager vitaFileManager = VitaContext.getVitaFileManager();
        // For hour = 24 the window is 3,600,000 * 24 = 86,400,000 ms; an unset key reads 0, so the
        // difference is the whole current time and the result is false, which makes the first
        // patrol a reporting one.
        return (System.currentTimeMillis() - vitaFileManager.getMmkv().getLong(LAST_READ_TEST_TIME, 0)) < 1000 * 60 * 60 * hour;
    }

    /**
     * Returns up to count components chosen at random from a copy of the list, so the caller's
     * list is not changed.
     */
    @NonNull
    private List<LocalComponentInfo> randomSelect(@NonNull List<LocalComponentInfo> list, int count) {
        ArrayList<LocalComponentInfo> infoList = new ArrayList<>(list);

        // 去除 lib 组件
        Iterator<LocalComponentInfo> it = infoList.listIterator();
        while (it.hasNext()) {
            LocalComponentInfo info = it.next();
            // Matches "lib" anywhere in the unique name, not only as a prefix.
            if (info.uniqueName.contains("lib")) {
                it.remove();
            }
        }

        // 不足 count 直接返回
        if (infoList.size() <= count) {
            // Example: five entries with one name containing "lib" leave four; with count 4 all
            // four come back unshuffled, with count 3 they are shuffled and the first three
            // returned.
            return infoList;
        }

        Collections.shuffle(infoList);
        // The result is a view backed by the local copy, not a separate list.
        return infoList.subList(0, count);
    }

    private void setLastReadTestTimeNow() {
        IVitaFileManager vitaFileManager = VitaContext.getVitaFileManager();
        vitaFileManager.getMmkv().putLong(LAST_READ_TEST_TIME, System.currentTimeMillis());
    }

    @Override
    public void startPatrol() {
        ThreadHandler handler = HandlerBuilder.createHandler(ThreadBiz.BS);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The launch-cost report runs before the foreground and process checks, so it is
                // sent even when the rest of the patrol is skipped.
                if (AbTest.instance().isFlowControl("ab_vita_report_sdk_launch_cost_6400", false) || VitaContext.isDebug()) {
                    HashMap tags = StringHelper.singletonMap("track_key", "sdk_launch");
                    HashMap<String, Long> fields = new HashMap<>();
                    fields.put("sdk_launch_cost", VitaContext.getPerformance().getSdkLaunchCost());
                    VitaContext.getVitaReporter().onReport(10260, tags, null, null, fields);

                    Logger.i(TAG, "vita launch cost: %s", VitaContext.getPerformance().getSdkLaunchCost());
                }

                // Everything after this point, including the lock-file deletion, only runs in the
                // foreground main process.
                if (foreground.isBackground() || !ProcessUtils.isMainProcess()) {
                    return;
                }

                if (AbTest.instance().isFlowControl("ab_vita_read_test", false) || VitaContext.isDebug()) {
                    Logger.i(TAG, "start read test");
                    // True when the last reporting read test is at least 24 hours old; the time is
                    // updated at once, so a second patrol within 24 hours takes the forwarding
                    // listener.
                    boolean isRandomRead = !isLastReadTestTimeIn(24);
                    if (isRandomRead) {
                        setLastReadTestTimeNow();
                    }

                    // One pool task per local component; each task checks the foreground state
                    // again because it may run after the app has gone to the background.
                    for (LocalComponentInfo info : localCompInfoManager.getAllLocalComps()) {
                        // 放到子线程
                        ThreadPoolDelegate.InstanceHolder.INSTANCE.executor.executeReserved(ThreadBiz.BS, "ReadTest#vitaReadTest", new Runnable() {
                            @Override
                            public void run() {
                                if (foreground.isBackground()) {
                                    Logger.w(TAG, "now is background");
                                    return;
                                }
                                CompReadListener listener;
                                if (isRandomRead) {
                                    // 上报
                                    listener = new CompReadMonitor(91125);
                                } else {
                                    // Both release and validation pass are forwarded as success;
                                    // only validation failure is forwarded as failure.
                                    listener = new CompReadListener() {
                                        @Override
                                        public void onReadBegin(String uniqueName) {
                                            CompReadCallbacks.notifyReadBegin(this, uniqueName);
                                        }

                                        @Override
                                        public void onReadLocalCompExist(String compId, String compVersion, boolean needUpdate, long durTime) {
                                            CompReadCallbacks.notifyReadFinish(this, compId, compVersion, needUpdate, durTime);
                                        }

                                        @Override
                                        public void onReadRelease(String uniqueName, ReadableVitaComp readableVitaComp) {
                                            CompReadCallbacks.notifyReadSuccess(this, uniqueName, readableVitaComp);
                                        }

                                        @Override
                                        public void onReadValidateFail(String uniqueName, ReadableVitaComp readableVitaComp) {
                                            CompReadCallbacks.notifyReadFailure(this, uniqueName, readableVitaComp);
                                        }

                                        @Override
                                        public void onReadValidatePass(String uniqueName, ReadableVitaComp readableVitaComp) {
                                            CompReadCallbacks.notifyReadSuccess(this, uniqueName, readableVitaComp);
                                        }
                                    };
                                }

                                VitaComp comp = compFileSystem.getComponentManager(info.uniqueName).getReadableComp(
                                        listener,
                                        1,
                                        false,
                                        true
                                );

                                // A null component is logged as an error and that task ends
                                // without anything to release.
                                if (comp == null) {
                                    Logger.e(TAG, "get null by load sync, comp: %s", info.uniqueName);
                                    return;
                                }

                                Logger.i(TAG, "get comp: %s, version: %s, file size: %s", comp.getCompId(), comp.getVersion(), comp.listFiles().size());
                                // The component is released after its file list has been read for
                                // the log line.
                                comp.release();
                            }
                        });
                    }

                    // 删除旧的锁文件
                    if (!AbTest.instance().isFlowControl("ab_vita_delete_vlock_6590", true)) {
                        return;
                    }
                    File lockDir = new File(VitaContext.getComponentDir(), ".locker");
                    CommandCommands.deleteFiles(lockDir, "BS");
                    Logger.i(TAG, "delete old lock files");
                }
            }
        };

        // Scheduling against uptimeMillis plus delayTime gives the same wait as a delayTime ms
        // delay, measured on the uptime clock, which does not advance during deep sleep.
        handler.handler.postAtTime(runnable, SystemClock.uptimeMillis() + (long) delayTime);
    }
}
