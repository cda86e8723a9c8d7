/*
 * Returns the config delegate for the current process: the render process reads it from its own
 * singleton, and any other process goes through the main singleton's delegate.
 */
package meco.core.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.utils.MecoProcessUtils;

import meco.core.InternalMeco;
import meco.core.InternalMecoForRenderProcess;

/**
 * 按主进程或渲染进程获取ConfigDelegate
 *
 */
public class ConfigDelegateHolder {

  @NonNull
  public static MecoConfigDelegate getMecoConfigDelegate() {
    Context context = MecoProcessUtils.getContext();
    if (!MecoProcessUtils.isRenderProcess(context)) {
      // 主进程
      return InternalMeco.getInstance().getMecoDelegate().getMecoConfigDelegate();
    } else {
      return InternalMecoForRenderProcess.getInstance().getMecoConfigDelegate();
    }
  }
}
