package app.player.render.view;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * 首帧显示监听接口：当首帧完成交换后回调
 */
public interface FirstFrameDisplayListener {

  /**
   * 首帧已交换到屏幕
   *
   * @param view            需要显示的视图
   * @param swapWallTime    帧交换完成时的系统时间(ms)
   * @param swapElapsedTime 帧交换完成时的启动后时间(ms)
   */
  void onFirstFrameDisplayed(@NonNull View view, long swapWallTime, long swapElapsedTime);
}
