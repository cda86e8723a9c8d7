/*
 * Turns component ID and version strings into CompIdVer lists, either from one pair or from the
 * pairs carried by VitaUriFile objects. Entries with an empty ID are dropped, and an empty version
 * is replaced by the 0.0.0 placeholder.
 */
package com.valdanor.pinduoduo.arch.vita.record.access;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.base.CompIdVer;
import com.valdanor.pinduoduo.arch.vita.model.VitaUriFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 处理组件ID、版本的工具类
 */
public class CompIdVerUtils {

  /**
   * 默认版本，当传入的版本为空时用于占位
   */
  private static final String DEFAULT_COMP_VERSION = "0.0.0";

  /**
   * 根据组件ID、版本字符串获取组件ID、版本对象
   *
   * @param compId      组件ID
   * @param compVersion 组件版本
   * @return 组件ID、版本的对象
   */
  @NonNull
  public static List<CompIdVer> toCompIdVerList(@Nullable String compId, @Nullable String compVersion) {
    // The empty result is a new ArrayList, but a valid pair comes back as an immutable one-element
    // list, so callers cannot count on adding to the result.
    List<CompIdVer> list = new ArrayList<>();
    if (TextUtils.isEmpty(compId)) {
      return list;
    }
    if (TextUtils.isEmpty(compVersion)) {
      compVersion = DEFAULT_COMP_VERSION;
    }
    return Collections.singletonList(new CompIdVer(compId, compVersion));
  }

  /**
   * 根据{@link VitaUriFile}获取组件ID、版本的对象
   *
   * @param files VitaUriFile集合
   * @return 组件ID、版本的对象
   */
  @NonNull
  public static List<CompIdVer> toCompIdVerList(Collection<VitaUriFile> files) {
    List<CompIdVer> list = new ArrayList<>();
    // Input order is kept and duplicates are not merged; for example, files (a,1.0), (empty,2.0)
    // and (a,null) give [(a,1.0), (a,0.0.0)].
    for (VitaUriFile file : files) {
      String compId = file.getCompId();
      String compVersion = file.getCompVersion();
      if (TextUtils.isEmpty(compId)) {
        continue;
      }
      if (TextUtils.isEmpty(compVersion)) {
        compVersion = DEFAULT_COMP_VERSION;
      }
      list.add(new CompIdVer(compId, compVersion));
    }
    return list;
  }
}
