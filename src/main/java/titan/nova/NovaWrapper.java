/*
 * Wraps TitanLogic's Nova calls so they can be made before the native library is loaded: each
 * setter either forwards to TitanLogic at once or parks its argument in a static field. init loads
 * the library, then, once and under initLock, sets up native logging, AB and config, the network
 * listener and common modules, and calls replayCachedState to forward parked values before
 * TitanLogic.Init. All state is static and shared by every caller; novaDelegate must be set before
 * init, otherwise init returns false and can be retried.
 */
package titan.nova;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.connectivity.ConnectionReceiver;
import com.valdanor.basiccomponent.titan.internal.TitanSoManager;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StGslbConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StHttpDnsConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StNovaSetupConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StShardInfo;
import com.valdanor.basiccomponent.titan.jni.TitanLogic;
import com.valdanor.basiccomponent.titan.thread.ThreadRegistry;
import com.valdanor.basiccomponent.titan.util.TitanUtil;
import com.valdanor.core.log.Logger;

import java.util.Arrays;

/**
 * 对底层 TitanLogic 的 Nova 调用封一层，
 * so 未加载时先缓存参数，初始化时再补充调用
 */
public class NovaWrapper {

    private static final String TAG = "NovaWrapper";
    /**
     * Guards the one-time setup in init; the library load before it runs outside the lock, so two
     * threads may both attempt loading.
     */
    public static final Object initLock = new Object();
    /**
     * Read only through getNovaDelegate; init returns false while it is null.
     */
    public static NovaDelegate novaDelegate = null;
    /**
     * -1 means no foreground state recorded; replay treats 1 as foreground and any other value as
     * background.
     */
    public static int foregroundRecord = -1;
    public static StShardInfo defaultShardInfo = null;
    public static StShardInfo[] shardInfoArray = null;
    /**
     * An empty string means no filter cached; a null stored by setHostFilter counts as empty too
     * under TextUtils.isEmpty in replay.
     */
    public static String typeOneWhiteRegex = "";
    public static String typeTwoWhiteRegex = "";
    public static String typeOneBlackRegex = "";
    public static String typeTwoBlackRegex = "";
    /**
     * Kept even after it has been forwarded, so init can apply it again after TitanLogic.Init.
     */
    public static StGslbConfig gslbConfig = null;

    public static StHttpDnsConfig httpDnsConfig = null;

    /**
     * Volatile so the unlocked check in init sees a value set by another thread; it becomes true
     * only after the whole setup has run.
     */
    public static volatile boolean initialized = false;
    public static ConnectionReceiver.OnNetworkChangeListener
                                        networkChangeListener = new ConnectionReceiver.OnNetworkChangeListener() {
        @Override
        public void onNetworkChange(boolean isNetworkActive) {
            // Only a change to an active network is forwarded; losing the network is ignored.
            if(isNetworkActive){
                TitanLogic.OnNetWorkChangeForNova();
            }
        }
    };

    /**
     * 初始化 Nova
     * so 加载失败或未设置 NovaDelegate 时返回 false
     */
    public static boolean init(){
        // Fast path: once set up, init returns true without taking the lock or touching the
        // library.
        if (!initialized){
            final long soStart = SystemClock.elapsedRealtime();
            // Loads the library only when it is not already loaded; a failed load returns false
            // with initialized still false, so a later call tries again.
            if (!TitanSoManager.isSoLoadSucc()) {
                boolean isSuc = TitanSoManager.loadLibraryFromNova();
                if (!isSuc) {
                    Logger.e(TAG, "loadLibraryForNova fail return");
                    //无so，直接return
                    return false;
                }
                Logger.i(TAG,"NovaInit:loadso:%d", SystemClock.elapsedRealtime() - soStart);
            }

            synchronized (initLock) {
                final long startTick = SystemClock.elapsedRealtime();
                NovaDelegate delegate = getNovaDelegate();
                // Checked under the lock; a null delegate returns false without marking
                // initialized.
                if (delegate != null) {
                    //防止多核cpu情况
                    if (!initialized) {
                        // Second check of initialized: a thread that waited on initLock while
                        // another finished setup skips straight to returning true. Native log
                        // level is 0 for a debug build and 2 otherwise.
                        final long registerLogTick = SystemClock.elapsedRealtime();
                        //初始化日志。
                        TitanLogic.RegisterNativeXlog(
                                "libmarsxlog.so",
                                TitanUtil.isDebugBuild(delegate.getApplicationContext()) ? 0 : 2);
                        Logger.i(TAG, "NovaInit:RegisterNativeXlog:%d", SystemClock.elapsedRealtime() - registerLogTick);

                        //初始化AB配置。
                        long initAbTick = SystemClock.elapsedRealtime();
                        // AB and config setup runs before the network listener and TitanLogic.init
                        // that follow.
                        TitanLogic.initAndRegisterTitanAbAndConfig();
                        Logger.i(TAG,"NovaInit:initAndRegisterTitanAbAndConfig:%d", SystemClock.elapsedRealtime() - initAbTick);

                        // Start of the span logged as NovaInit Init Suc, which covers everything
                        // from the network listener up to setting initialized.
                        long initCommonTick = SystemClock.elapsedRealtime();
                        //注册网络变化监听，网络可用时通知nova
                        ConnectionReceiver.getsIntance().registerNetworkListener(delegate.getApplicationContext(), networkChangeListener);

                        //初始化通用模块
                        TitanLogic.init(delegate.getApplicationContext(), ThreadRegistry.attachHandler(0));

                        //补充逻辑
                        replayCachedState();

                        // Fetched after replay, so the delegate's shard is applied last and
                        // overrides one cached by setDefaultShardInfo before load; if it is null,
                        // the replayed shard stays in effect.
                        StShardInfo currentDefaultStShardInfo = delegate.getCurrentDefaultStShardInfo();
                        StNovaSetupConfig novaConfig = delegate.getNovaConfig();

                        if (currentDefaultStShardInfo != null) {
                            setDefaultShardInfo(currentDefaultStShardInfo);
                        } else {
                            Logger.e(TAG, "currentDefaultStShardInfo is null");
                        }

                        //初始化nova
                        if (novaConfig != null) {
                            // Runs after the replayed shards and host filters have reached
                            // TitanLogic, and before the gslb and HTTP DNS configs are applied.
                            TitanLogic.Init(novaConfig);
                        } else {
                            Logger.e(TAG, "novaConfig is null");
                        }

                        // Re-applies a gslb config that setGslbConfig stored before init, now that
                        // Init has run.
                        if (NovaWrapper.gslbConfig != null) {
                            setGslbConfig(NovaWrapper.gslbConfig);
                        }

                        // Copied to a local so the null check and the call see the same reference.
                        StHttpDnsConfig httpDnsConfig = NovaWrapper.httpDnsConfig;
                        if (httpDnsConfig != null) {
                            NovaWrapper.httpDnsConfig = httpDnsConfig;
                            if (TitanSoManager.isSoLoadSucc()) {
                                TitanLogic.SetHttpDnsConfig(httpDnsConfig);
                            } else {
                                Logger.i(TAG, "so not load SetHttpDnsConfig:%s", httpDnsConfig);
                            }
                        }

                        //置为true，避免重复执行初始化逻辑
                        initialized = true;
                        Logger.i(TAG,"NovaInit Init Suc:%d", SystemClock.elapsedRealtime() - initCommonTick);
                    }
                } else {
                    Logger.e(TAG, "must setNovaDelegateImpCls before Init");
                    return false;
                }
            }
        }
        // Reached when already initialized or after setup; a null novaConfig or shard still yields
        // true.
        return true;
    }

    /**
     * Forwards when the library is loaded, otherwise caches the shard for replayCachedState; a
     * later cached call replaces an earlier one, and forwarding does not clear the cache.
     */
    public static void setDefaultShardInfo(@NonNull StShardInfo shardInfo){
        if (TitanSoManager.isSoLoadSucc()) {
            TitanLogic.OnDefaultShardInfoChange(shardInfo);
        } else {
            defaultShardInfo = shardInfo;
            Logger.i(TAG, "so not load! OnDefaultShardInfoChange:%s",shardInfo);
        }
    }

    /**
     * 保存并设置gslbConfig
     */
    public static void setGslbConfig(@NonNull StGslbConfig gslbConfig) {
        // Stored before the load check, unlike the shard setter, so init always has the latest
        // config to re-apply.
        NovaWrapper.gslbConfig = gslbConfig;
        if (TitanSoManager.isSoLoadSucc()) {
            TitanLogic.SetGslbConfig(gslbConfig);
        } else {
            Logger.i(TAG, "so not load SetGslbConfig:%s",gslbConfig);
        }
    }

    /**
     * 设置 host filter，so 未加载时按 type 缓存正则
     */
    public static void setHostFilter(int type,
                                     @Nullable String whiteRegex,
                                     @Nullable String blackRegex){
        // Before load, type 1 fills the type-one slots and every other type fills the type-two
        // slots, which replay sends as type 2; each call overwrites both regexes of its slot,
        // nulls included.
        if (TitanSoManager.isSoLoadSucc()) {
            TitanLogic.SetHostFilter(type, whiteRegex, blackRegex);
        } else {
            if (type == 1) {
                typeOneWhiteRegex = whiteRegex;
                typeOneBlackRegex = blackRegex;
            } else {
                typeTwoWhiteRegex = whiteRegex;
                typeTwoBlackRegex = blackRegex;
            }
            Logger.i(TAG, "so not load type:%d, whiteRegex:%s ,blackRegex:%s",type, whiteRegex, blackRegex);
        }
    }

    @Nullable
    public static NovaDelegate getNovaDelegate() {
        return novaDelegate;
    }

    /**
     * 补充启动先后的逻辑一致性
     */
    public static void replayCachedState(){
        // so 文件加载之前被调用的，这里需要补充后续逻辑
        if (foregroundRecord != -1) {
            // Forwards the recorded foreground state; if the library is still not loaded, the
            // record stays as it was.
            Logger.i(TAG,"supplementaryLogic:foreGroundRecord:%d",foregroundRecord);
            int foregroundLocal = foregroundRecord;

            if (TitanSoManager.isSoLoadSucc()) {
                TitanLogic.OnForegroundForNova(foregroundLocal == 1);
            } else {
                foregroundRecord = foregroundLocal;
                Logger.i(TAG, "so not load! OnForegroundForNova:%s",foregroundLocal);
            }
        }
        // Goes through setDefaultShardInfo, which either forwards or re-caches the same shard; the
        // cached value is not cleared afterwards.
        if (defaultShardInfo != null) {
            Logger.i(TAG,"supplementaryLogic:StShardInfo:%s",defaultShardInfo);
            setDefaultShardInfo(defaultShardInfo);
        }
        // The whole shard list is sent as one array; before load it stays cached.
        if (shardInfoArray != null) {
            Logger.i(TAG,"supplementaryLogic:shardInfoArray:%s",Arrays.toString(shardInfoArray));

            StShardInfo[] shardInfoArrayLocal = shardInfoArray;
            if (TitanSoManager.isSoLoadSucc()) {
                TitanLogic.UpdateShardInfoList(shardInfoArrayLocal);
            } else {
                shardInfoArray = shardInfoArrayLocal;
            }
        }

        // A type's filter is replayed when either of its regexes is non-empty; for example, a
        // cached white regex with a null black regex is sent with that null.
        if(!TextUtils.isEmpty(typeOneWhiteRegex) || !TextUtils.isEmpty(typeOneBlackRegex)){
            Logger.i(TAG,"supplementaryLogic:type:1, whiteRegex:%s blackRegex:%s",typeOneWhiteRegex,typeOneBlackRegex);
            setHostFilter(1,typeOneWhiteRegex,typeOneBlackRegex);
        }
        if(!TextUtils.isEmpty(typeTwoWhiteRegex) || !TextUtils.isEmpty(typeTwoBlackRegex)){
            Logger.i(TAG,"supplementaryLogic:type:2, whiteRegex:%s, blackRegex:%s",typeTwoWhiteRegex,typeTwoBlackRegex);
            setHostFilter(2,typeTwoWhiteRegex,typeTwoBlackRegex);
        }
    }
}
