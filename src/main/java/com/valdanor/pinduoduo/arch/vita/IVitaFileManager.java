/*
 * Declares the contract for the on-disk component store: where the component and trash directories
 * live, how local component records are looked up, removed and sized, and how cleanup runs.
 * Lookups keyed by compId are marked nullable, so callers must handle a missing component. The
 * store also exposes its key-value storage through getMmkv.
 */
package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.storage.DiskSpaceMonitor;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * getComponentDiskSize and cleanByCompKey work on a single compId and version pair, while
 * autoClean and cleanTrashAsync take no arguments.
 */
public interface IVitaFileManager {
    String EMPTY_VERSION = "0.0.0"; //空的组件版本

    /**
     * 获取组件的目录
     *
     * @return 目录File
     */
    @NonNull
    File getComponentDir();

    /**
     * 获取垃圾组件目录
     */
    @NonNull
    File getTrashDir();

    /**
     * 获取本地组件的更新列表
     */
    List<UpdateComp> getUpdateCompList();

    /**
     * 根据组件id获取本地组件
     */
    @Nullable
    LocalComponentInfo getLocalComponent(String compId);

    /**
     * 获取所有本地组件数据
     */
    @NonNull
    List<LocalComponentInfo> getAllLocalCompInfo();

    /**
     * 移除本地对应组件id的数据
     */
    @Nullable
    LocalComponentInfo removeCompInfo(String compId);

    /**
     * 根据组件id获取组件的目录名字
     */
    @Nullable
    String getComponentFolder(String compId);

    /**
     * 根据组件id获取组件的版本号
     */
    @Nullable
    String getVersion(String compId);

    /**
     * 根据组件id和版本号获取版本文件夹的大小
     *
     * @param compId  组件名
     * @param version 版本号
     * @return 占用空间大小
     */
    long getComponentDiskSize(String compId, String version);

    /**
     * 计算本地组件占用的空间。
     *
     * @param outInfos 传入一个{@link DiskSpaceMonitor.CompSizeInfos}
     * @return 各组件占用的空间
     */
    @NonNull
    HashMap<String, Float> calculateCompTakeUpSpace(@NonNull DiskSpaceMonitor.CompSizeInfos outInfos);

    /**
     * 异步清理trash目录
     */
    void cleanTrashAsync();

    /**
     * 清理指定组件及其相关信息
     *
     * @param compId 组件名
     * @param tag    标签
     */
    void cleanByCompKey(@NonNull String compId, @NonNull String version, @NonNull String type, @NonNull String tag);

    /**
     * 自动清理
     */
    void autoClean();

    /**
     * Annotated non-null, so implementations must always return a storage instance.
     */
    @NonNull
    IVitaMMKV getMmkv();
}
