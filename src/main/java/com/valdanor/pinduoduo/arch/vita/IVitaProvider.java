/*
 * Declares everything the host app must supply for the component system to run: the Application,
 * feature flags, network hosts and headers, app info, storage, reporters and optional services.
 * Methods marked nullable let an app leave a service out, while non-null ones must always return a
 * value.
 */
package com.valdanor.pinduoduo.arch.vita;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.http.AppInfoProvider;
import com.valdanor.pinduoduo.arch.vita.module.LowPower;
import com.valdanor.pinduoduo.arch.vita.reporter.ErrorReporter;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;

import java.util.Map;

public interface IVitaProvider {
    @NonNull
    Application getApplication();

    /**
     * @return bool - 是否开启备份组件优化
     */
    boolean optBackupComp();

    /**
     * 是否是调试模式
     */
    boolean isDebug();

    /**
     * 是否修复本地版本号变化
     */
    boolean fixLocalVersionChanged();

    /**
     * 上报的实现
     */
    @Nullable
    VitaManager.IVitaReporter provideVitaReporter();

    /**
     * 用来获取App启动的时间
     *
     * @return 启动时间
     */
    long appStartTime();


    /**
     * 拉取API的地址
     */
    @NonNull
    String manualFetchApi();

    /**
     * 是否需要删除Vita依赖的Foundation库
     *
     * @return 是否需要删除
     */
    boolean removeFoundation();

    /**
     * 用来获取该应用的环境
     */
    @NonNull
    VitaClient.Env vitaClientEnv();

    /**
     * 获取包安全服务
     *
     * @return 安全服务，可为null
     */
    @Nullable
    IVitaSecurity provideVitaSecurity();

    /**
     * Low-power and security services are optional; returning null leaves them out.
     */
    @Nullable
    LowPower provideLowPower();


    /**
     * Takes a provider argument, so an implementation can build the manager around a provider
     * other than itself, as DummyIVitaProvider does with whatever is passed.
     */
    @NonNull
    VitaManager provideVitaManager(@NonNull IVitaProvider provider);

    /**
     * Nullable here even though DummyIVitaProvider declares a non-null return, so callers through
     * this interface must handle null.
     */
    @Nullable
    IConfigCenter provideConfigCenter();

    @NonNull
    IForeground provideForeground();

    @NonNull
    String providerHost();

    @NonNull
    IVitaMMKV provideMmkv(@NonNull String prefix, boolean multiProcess, @Nullable String group);

    @Nullable
    ErrorReporter provideErrorReporter();

    @NonNull
    AppInfoProvider provideAppInfoProvider();

    @NonNull
    Map<String, String> assembleRequestHeader();

    /**
     * Vita启动的回调
     *
     * @param manager    VitaManager对象
     */
    void onVitaLaunch(@NonNull VitaManager manager);


    @NonNull
    String provideV3ComponentDownloadHost();

    /**
     * @return Web组件的组件名
     */
    @NonNull
    String provideWebCompId();

    /**
     * 进程是否由用户启动
     */
    boolean isProcessStartByUser();

}
