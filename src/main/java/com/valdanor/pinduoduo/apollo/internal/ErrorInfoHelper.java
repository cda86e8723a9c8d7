/*
 * Keeps the set of module ids marked as failing and shares it across the app's processes through a
 * JSON list in error_mmkv_file_info.json in the files dir. The constructor loads the file and then
 * registers a broadcast receiver on a background thread. updateErrorInfo and removeErrorInfo
 * change the in-memory set under the set's monitor, then queue an ErrorInfoUpdateTask. That task
 * writes the whole set under the write lock plus a file process lock, then broadcasts. Other
 * processes answer the broadcast by reloading the file under the read lock.
 */
package com.valdanor.pinduoduo.apollo.internal;

import android.app.PddActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.apollo.task.FileLockHelper;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.obtedor.util.PapmUtils;
import app.util.StringHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ErrorInfoHelper {
    public static volatile ErrorInfoHelper sInstance;

    /**
     * Changes happen inside synchronized(mErrorModuleIds). The contains checks before those blocks
     * are shortcuts, and each is repeated inside.
     */
    public final Set<String> mErrorModuleIds = new HashSet<>();
    /**
     * readErrorInfo holds the read lock and ErrorInfoUpdateTask holds the write lock, so a reload
     * and a write in the same process do not overlap.
     */
    public final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    public final ReentrantReadWriteLock.ReadLock readLock = mLock.readLock();
    public final ReentrantReadWriteLock.WriteLock writeLock = mLock.writeLock();
    /**
     * This is the cross-process lock named "write_error_info", taken around each file write.
     */
    public FileLockHelper mErrorInfoStore = new FileLockHelper("write_error_info");
    public File mErrorInfoDir;
    public File mErrorInfoFile;

    public ErrorInfoHelper() {
        mErrorInfoDir = PddActivityThread.getApplication().getFilesDir();
        mErrorInfoFile = new File(mErrorInfoDir, "error_mmkv_file_info.json");
        // The first load runs on the constructing thread. If the file is missing, the set stays
        // empty.
        readErrorInfo();

        // Receiver registration is moved to the BS pool, so the constructor does not wait on it.
        ThreadPoolDelegate.InstanceHolder.INSTANCE.execute(
                ThreadBiz.BS,
                "RemoteConfig#asyncRegisterBroadcast",
                this::registerBroadcast);
    }

    /**
     * Reloads the error info whenever another process reports that it wrote it.
     */
    public final void registerBroadcast() {
        // This is the same package-plus-".mmkv_error_update" action that writeErrorInfo sends, so
        // senders and receivers match.
        IntentFilter filter = new IntentFilter(PddActivityThread.currentPackageName() + ".mmkv_error_update");
        PapmUtils.registerReceiverSafely(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String sender = intent.getStringExtra("send_broadcast_process_name");
                // Broadcasts from this same process are ignored, because its in-memory set is
                // already current.
                if (!TextUtils.equals(sender, PddActivityThread.currentProcessName())) {
                    Logger.i("Apollo.MMKVFileErrorHelper", "receive error info update from " + sender);
                    readErrorInfo();
                }
            }
        }, filter);
    }

    /**
     * Serializes the whole set, not only moduleId, which is used just for logging. If the JSON is
     * null or the dir is null, it writes nothing and releases the process lock.
     */
    public static void writeErrorInfo(ErrorInfoHelper helper, String moduleId, Pair pair) throws IOException {
        // The JSON array written here is what loadErrorInfo later parses back as a List<String>.
        String errorModuleInfoStr = GsonUtil.toJson(helper.mErrorModuleIds);
        StringHelper.logInfo("writeErrorInfo errorModuleInfoStr: ", errorModuleInfoStr, "Apollo.MMKVFileErrorHelper");
        if (errorModuleInfoStr == null) {
            Logger.w("Apollo.MMKVFileErrorHelper", "writeErrorInfo is null");
            helper.mErrorInfoStore.releaseProcessLock();
        } else if (helper.mErrorInfoDir == null) {
            Logger.w("Apollo.MMKVFileErrorHelper", "writeErrorInfo file dir is null");
            helper.mErrorInfoStore.releaseProcessLock();
        } else {
            // getBytes() uses the default charset. loadErrorInfo decodes with new String(bytes),
            // which uses the same default.
            ConfigUtils.safelyWriteToFile(errorModuleInfoStr.getBytes(), helper.mErrorInfoDir.getAbsolutePath(), helper.mErrorInfoFile.getName());
            Logger.i("Apollo.MMKVFileErrorHelper", "sendBroadcast update error info, moduleId: " + moduleId);
            // Let other processes reload the error info.
            String action = PddActivityThread.currentPackageName() + ".mmkv_error_update";
            Intent intent = new Intent();
            intent.putExtra("send_broadcast_process_name", PddActivityThread.currentProcessName());
            // setPackage limits delivery to this app's own package. The extra lets each receiver
            // skip broadcasts from its own process.
            PapmUtils.sendBroadcast(intent.setAction(action).setPackage(PddActivityThread.currentPackageName()));
        }
    }

    /**
     * Exceptions from unlock are logged and not thrown. An example is IllegalMonitorStateException
     * when the thread does not hold the write lock, which happens when lock() itself failed.
     */
    public static void unlockWrite(ErrorInfoHelper helper) {
        try {
            helper.writeLock.unlock();
        } catch (Exception e) {
            Logger.e("Apollo.MMKVFileErrorHelper", "unWriteLock exception: ", e);
        }
    }

    /**
     * The first caller's thread runs the constructor, including its synchronous file read.
     */
    public static ErrorInfoHelper getInstance() {
        if (sInstance == null) {
            synchronized (ErrorInfoHelper.class) {
                if (sInstance == null) {
                    sInstance = new ErrorInfoHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * If taking the lock fails, the error is logged and the read continues. The finally block
     * always calls unlockRead, including on the early return for a missing file.
     */
    public final void readErrorInfo() {
        try {
            try {
                readLock.lock();
            } catch (Exception e) {
                Logger.e("Apollo.MMKVFileErrorHelper", "readLock exception: ", e);
            }

            if (!mErrorInfoFile.exists()) {
                Logger.w("Apollo.MMKVFileErrorHelper", "readErrorInfo mErrorInfoFile is not exist");
                return;
            }

            loadErrorInfo();
        } catch (IOException e) {
            Logger.e("Apollo.MMKVFileErrorHelper", "readErrorInfo exception: ", e);
        } finally {
            unlockRead();
        }
    }

    /**
     * The set is replaced only when parsing gives a non-null list. A null parse leaves the current
     * contents alone. The swap happens under the set's monitor, so updates see either the old ids
     * or the new ones.
     */
    public final void loadErrorInfo() throws IOException {
        String errorInfoStr = new String(ConfigUtils.readFileBytes(mErrorInfoFile));
        Logger.i("Apollo.MMKVFileErrorHelper", "readErrorInfo errorInfoStr: " + errorInfoStr);

        List<String> errorModuleInfoList =
                (List<String>) GsonUtil.fromJsonWithType(errorInfoStr, new TypeToken<List<String>>() {}.getType());
        if (errorModuleInfoList != null) {
            synchronized (mErrorModuleIds) {
                mErrorModuleIds.clear();
                mErrorModuleIds.addAll(errorModuleInfoList);
            }
        }
    }

    /**
     * Removing an id queues a write of the remaining set. An id that is not present causes no
     * write.
     */
    public void removeErrorInfo(String moduleId) {
        if (!mErrorModuleIds.contains(moduleId)) {
            return;
        }
        synchronized (mErrorModuleIds) {
            if (mErrorModuleIds.contains(moduleId)) {
                Logger.i("Apollo.MMKVFileErrorHelper", "removeErrorInfo: " + moduleId);
                mErrorModuleIds.remove(moduleId);
                ThreadPoolDelegate.InstanceHolder.INSTANCE.executeReserved(
                        ThreadBiz.BS,
                        "RemoteConfig#updateErrorInfo",
                        new ErrorInfoUpdateTask(this, moduleId));
            }
        }
    }

    /**
     * Like unlockWrite, this only logs a failed unlock, so readErrorInfo's finally can call it
     * even when lock() failed.
     */
    public final void unlockRead() {
        try {
            readLock.unlock();
        } catch (Exception e) {
            Logger.e("Apollo.MMKVFileErrorHelper", "unReadLock exception: ", e);
        }
    }

    /**
     * errorType is only logged. Example: calling updateErrorInfo("m1", 3) twice adds m1 and queues
     * one write the first time, then returns at the first check the second time.
     */
    public void updateErrorInfo(String moduleId, int errorType) {
        if (mErrorModuleIds.contains(moduleId)) {
            return;
        }

        Logger.i("Apollo.MMKVFileErrorHelper", "updateErrorInfo moduleId: " + moduleId
                + " errorType: " + errorType);
        synchronized (mErrorModuleIds) {
            if (mErrorModuleIds.contains(moduleId)) {
                return;
            }
            mErrorModuleIds.add(moduleId);
            ThreadPoolDelegate.InstanceHolder.INSTANCE.executeReserved(
                    ThreadBiz.BS,
                    "RemoteConfig#updateErrorInfo",
                    new ErrorInfoUpdateTask(this, moduleId));
        }
    }
}
