/*
 * Hands a rendered bitmap back to a waiting thread: the bitmap goes into slot 0 of a shared
 * one-element array, and then the latch is released.
 */
package app.player.render.view;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

import media.player.render.BitmapCallback;

/**
 * Bitmap 捕获回调：记录 Bitmap 并触发 CountDownLatch，用于同步等待截图结果
 */
public final class BitmapCaptureCallback implements BitmapCallback {
  public final Bitmap[] bitmapHolder;
  public final CountDownLatch latch;

  @Override
  public final void onFrame(Bitmap bitmap) {
    // Because the write happens before countDown, a thread returning from await on the latch sees
    // the bitmap.
    this.bitmapHolder[0] = bitmap;
    this.latch.countDown();  // 通知等待线程截图完成
  }

  public BitmapCaptureCallback(Bitmap[] bitmapHolder, CountDownLatch latch) {
    this.bitmapHolder = bitmapHolder;
    this.latch = latch;
  }
}
