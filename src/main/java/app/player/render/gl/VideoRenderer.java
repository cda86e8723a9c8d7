/*
 * Extends the EGL renderer callback with the calls the view layer makes on a render thread's
 * renderer. ViewStateHandler reaches it by casting glThread.getRenderer(). Through it the handler
 * reports first-frame decode and swap, pushes a RenderRequest, and asks for a frame bitmap
 * followed by requestRender.
 */
package app.player.render.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.video.render.gl.SurfaceCallback;
import gl.renderer.egl.GlRendererCallback;
import media.player.render.BitmapCallback;
import media.player.render.BundleCallback;
import media.player.render.gl.GlErrorCallback;
import app.texture.RenderRequest;

public interface VideoRenderer extends GlRendererCallback {
  void setFirstFrameDecoded(boolean decoded);

  void setRenderConfig(@NonNull SurfaceCallback surfaceCallback);

  void setMode(int mode);

  void requestRender();

  void setPaused(boolean paused);

  void setListener(@NonNull GlErrorCallback glErrorCallback);

  void onFirstFrameSwap();

  void enableZoom(boolean enable);

  void release();

  void start();

  void stop();

  void init(@Nullable Context context, @Nullable String businessId, @Nullable String subBusinessId);

  void setVisible(boolean visible);

  /**
   * Sets the heights kept clear at the top and bottom when zoom is on.
   */
  void setZoomHeight(int topHeight, int bottomHeight);

  Bitmap getSnapshot();

  void setCallback(@Nullable BundleCallback bundleCallback);

  Bundle getStats();

  void setRenderState(@NonNull RenderRequest renderRequest);

  /**
   * ViewStateHandler passes true for the flag only when the requested type is 1, and false when
   * capturing synchronously.
   */
  void setFrameCallback(@Nullable BitmapCallback bitmapCallback, boolean flag);
}
