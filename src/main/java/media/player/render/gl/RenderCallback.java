/*
 * Host contract that the renderer pings when a new video frame arrives; it also covers lifecycle,
 * visibility, size and task posting, and supplies the GlRenderer.
 */
package media.player.render.gl;

import androidx.annotation.NonNull;

import app.video.render.state.RenderTarget;

import java.lang.ref.WeakReference;

public interface RenderCallback {
  void onFrameAvailable();

  void onStart();

  void onStop();

  void onRelease();

  @NonNull
  GlRenderer getRenderer();

  void bindSurfaceProvider(@NonNull WeakReference<RenderTarget> renderTarget);

  void setVisible(boolean visible);

  void postTask(@NonNull Runnable runnable);

  void setSize(int width, int height);
}
