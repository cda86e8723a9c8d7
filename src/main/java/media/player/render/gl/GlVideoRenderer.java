/*
 * Draws video frames that arrive through a SurfaceTexture onto the current GL surface, and shows a
 * cover or first-frame bitmap before video is drawn or behind landscape video. The render thread
 * calls onSurfaceCreated first to build the renderers, the video texture, the SurfaceTexture and
 * the Surface, and then calls onDrawFrame once per frame. Other threads only set atomic flags (new
 * frame, draw enabled, release or rebuild the texture, read back a bitmap), and onDrawFrame
 * consumes each flag once. surfaceLock guards the texture and Surface objects, and handlerLock
 * guards drawing and teardown of the handler thread. A handler thread hands each new Surface to
 * the SurfaceCallback, and the first GL error is posted to the main thread until releaseAll resets
 * the latch.
 */
package media.player.render.gl;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.shell.AppService;
import app.shell.AppShell;
import app.shell.ExpConfigShell;
import app.shell.FlowControlShell;
import app.shell.NumberService;
import app.shell.NumberShell;

import media.player.render.BitmapCallback;
import media.player.render.BundleCallback;
import media.player.render.gl.filter.CoverRenderer;
import media.player.render.gl.filter.FrameRenderer;
import app.sellarix.VideoRenderer;
import app.texture.GlTextureUtil;
import media.player.render.gl.mesh.MeshBuffers;
import app.texture.RenderRequest;
import app.video.render.gl.SurfaceCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlVideoRenderer implements GlRenderer {
  private static final String TAG = "GLVideoRenderer";
  // posted once a new surface exists, handled on the render handler thread
  private static final int MSG_SURFACE_PREPARED = 1001;

  /**
   * Read on the render thread in updateImageTexture; when RELEASESNAPOPT is on, a non-null value
   * also switches the renderer into cover mode.
   */
  @Nullable public volatile Bitmap coverBitmap;
  @Nullable public volatile Bitmap firstFrameBitmap;
  /**
   * The bitmap that is currently uploaded, paired with its GL texture id. The cover and
   * first-frame paths share this one slot, so only one of them is bound at a time, and the bitmap
   * is compared by reference to detect a change.
   */
  @Nullable public Pair<Bitmap, Integer> boundBitmapTexture;
  /**
   * GL texture behind surfaceTexture; 0 means none exists, and only values above 0 are used to
   * build a SurfaceTexture.
   */
  public int textureId;
  public String logTag = "" + hashCode();
  public SurfaceTexture surfaceTexture;
  @Nullable public Surface surface;
  /**
   * Set by frameAvailableListener and cleared in onDrawFrame, so updateTexImage runs only when a
   * new frame has been signalled.
   */
  public AtomicBoolean frameAvailable = new AtomicBoolean(false);
  public AtomicBoolean needsDraw = new AtomicBoolean(false);
  /**
   * Together with videoReady, this must be true before captureFrame takes a first-frame snapshot.
   */
  public AtomicBoolean sourceReady = new AtomicBoolean(false);
  public AtomicBoolean textureReleaseRequested = new AtomicBoolean(false);
  /**
   * One-shot request consumed by createBitmapFromFbo after the video frame has been drawn.
   */
  public AtomicBoolean fboReadRequested = new AtomicBoolean(false);
  public AtomicBoolean surfaceUpdateRequested = new AtomicBoolean(false);
  /**
   * Only the caller whose getAndSet finds this false starts a first-frame snapshot in
   * captureFrame.
   */
  public AtomicBoolean drawInProgress = new AtomicBoolean(false);
  public volatile boolean videoReady = false;
  /**
   * Selects cover mode when RELEASESNAPOPT is off; when it is on, coverBitmap != null is used
   * instead.
   */
  public volatile boolean useCoverImage = false;
  /**
   * Texture transform read from surfaceTexture for each new frame, and reset to identity whenever
   * the video texture is deleted.
   */
  public float[] transformMatrix = new float[16];
  /**
   * Identity matrix passed through MeshBuffers.flipMatrix in the constructor; it is used only for
   * drawing the cover bitmap.
   */
  public float[] unitMatrix = new float[16];
  /**
   * Holds the view size, video size and rotation used for viewports, snapshots and the landscape
   * test.
   */
  public RenderRequest viewSize;
  public MeshBuffers meshBuffers, coverMeshBuffers;
  /**
   * Fair locks. The only nesting is in onSurfaceCreated, which takes handlerLock and then
   * surfaceLock, so any new nesting must keep that order.
   */
  public final ReentrantLock handlerLock = new ReentrantLock(true);
  public final ReentrantLock surfaceLock = new ReentrantLock(true);
  public boolean mirrored = false;
  /**
   * Zoom is on, so a landscape frame is drawn unturned (SurfaceUpdateTask); nothing in this
   * render core turns it on.
   */
  public boolean surfaceRotation;
  /**
   * These statistics are updated only on the on-screen draw path. The time values are in
   * microseconds: the nanoTime difference divided by 1000.
   */
  public long drawCount = 0;
  public long totalDrawTimeNs = 0;
  public long maxDrawTimeNs = 0;
  /**
   * Limit on height/width beyond which isLandscape changes its answer; defaults to 1.33.
   */
  public final float landscapeThreshold;
  public boolean glLogEnabled =
      FlowControlShell.getInstance().isFlowControl("ab_enable_gl_thread_log", false);
  public boolean released;
  /**
   * Latch that allows one error report per cycle; releaseAll clears it.
   */
  public boolean glErrorReported;
  /**
   * Passed to GlTextureUtil when the video texture is created, so creation errors go through the
   * same reportGlError latch.
   */
  public final GlErrorCallback glErrorReporter;
  /**
   * Starts true when a stored "gl_renderer" value is already non-empty, so onSurfaceCreated
   * uploads GL info only when none is stored.
   */
  public boolean glInfoReported =
      !TextUtils.isEmpty(
          AppShell.getInstance()
              .getStringValue("gl_renderer", ""));
  /**
   * Listeners are held weakly, so this renderer does not keep them alive; each use checks get()
   * for null.
   */
  public WeakReference<GlErrorCallback> glErrorCallback;
  public WeakReference<RenderCallback> renderListener;
  public WeakReference<BundleCallback> frameListener;
  public WeakReference<BitmapCallback> bitmapListener;
  public WeakReference<SurfaceCallback> surfaceListener;
  public VideoRenderer videoRenderer;
  public FrameRenderer frameRenderer;
  public CoverRenderer coverRenderer;
  public HandlerThread renderThread;
  public Handler renderHandler;
  /**
   * Attached in handleMessage together with renderHandler, so this callback runs on the render
   * handler thread. It sets frameAvailable for the next onDrawFrame and pings the RenderCallback.
   */
  public SurfaceTexture.OnFrameAvailableListener frameAvailableListener =
      new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
          frameAvailable.set(true);
          notifyFrameAvailable();
        }
      };

  /**
   * Parses the landscape threshold from the experiment value
   * "player_base.video_landscape_threshold" with a default of 1.33. If the number service is
   * missing, 1.33f is kept. If no handler thread is obtained, renderHandler stays null, and the
   * surface-prepared messages and viewport posts are then skipped.
   */
  public GlVideoRenderer(String tag, Object context) {
    NumberShell numberShell = NumberShell.getInstance();
    String thresholdValue =
        ExpConfigShell.getInstance()
            .getExpValue("player_base.video_landscape_threshold", "1.33");
    numberShell.ensureService();
    NumberService numberService = numberShell.service;
    float threshold = 1.33f;
    if (numberService != null) {
      threshold = numberService.getFloat(thresholdValue, 1.33f);
    } else {
      numberShell.reportMissingImpl();
    }
    landscapeThreshold = threshold;
    released = false;
    glErrorReported = false;
    glErrorReporter =
        new GlErrorCallback() {
          @Override
          public void onGlError(int error) {
            reportGlError(error);
          }
        };
    logTag = tag + "@" + hashCode();
    PlayerLogger.i(TAG, logTag, "init");
    viewSize = new RenderRequest();
    meshBuffers = new MeshBuffers();
    coverMeshBuffers = new MeshBuffers();
    Matrix.setIdentityM(transformMatrix, 0);
    Matrix.setIdentityM(unitMatrix, 0);
    MeshBuffers.flipMatrix(unitMatrix);
    coverRenderer = new CoverRenderer();
    frameRenderer = new FrameRenderer();
    videoRenderer = new VideoRenderer(context);
    HandlerThread thread =
        ThreadPoolDelegate.Holder.INSTANCE.obtainHandlerThread(SubThreadBiz.Rdnotify);
    renderThread = thread;
    if (thread != null) {
      HandlerBuilder builder = HandlerBuilder.createWithLooper(ThreadBiz.AVSDK, thread.getLooper());
      builder.callback = new MessageHandlerCallback();
      renderHandler = builder.buildHandler("GLVideoRenderer#GLVideoRenderer");
    }
  }

  /**
   * Runs on the render handler thread. It holds surfaceLock so the Surface cannot be released
   * while it is handed out. It returns true for every message, so message codes other than
   * MSG_SURFACE_PREPARED are consumed without effect.
   */
  public class MessageHandlerCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(@NonNull Message message) {
      int what = message.what;
      if (what == MSG_SURFACE_PREPARED) {
        try {
          surfaceLock.lock();
          if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(
                frameAvailableListener, renderHandler);
            PlayerLogger.i(TAG, logTag, "setOnFrameAvailableListener .");
          }
          if (surface != null && surfaceListener != null) {
            SurfaceCallback surfaceCallback = surfaceListener.get();
            if (surfaceCallback != null) {
              PlayerLogger.i(
                  TAG, logTag, "notify callback surface = " + surface);
              surfaceCallback.onSurfaceAvailable(surface);
            }
          }
        } catch (Throwable e) {
          PlayerLogger.w(TAG, logTag, Log.getStackTraceString(e));
        } finally {
          surfaceLock.unlock();
        }
      }
      return true;
    }
  }

  /**
   * getAndSet runs before the listener check, so a pending request is dropped, not kept, when no
   * BitmapCallback is set or it has been collected.
   */
  public void createBitmapFromFbo() {
    if (fboReadRequested.getAndSet(false) && bitmapListener != null) {
      BitmapCallback bitmapCallback = bitmapListener.get();
      if (bitmapCallback != null) {
        PlayerLogger.i(
            TAG, logTag, "createBitmapFromFbo");
        GlTextureUtil.createSnapshot(
            meshBuffers.texCoordBuffer,
            meshBuffers.flipTexCoordBuffer,
            viewSize,
            frameRenderer,
            textureId,
            transformMatrix,
            mirrored,
            bitmapCallback);
      }
    }
  }

  /**
   * Keeps the bound texture in step with coverBitmap. If bound bitmap A is replaced by B, A's
   * texture is deleted and B is uploaded; if it becomes null, A's texture is only deleted. A
   * recycled bitmap is never uploaded, so nothing stays bound in that case.
   */
  public final void updateCoverImageTexture() {
    Bitmap newCover = coverBitmap;
    if (boundBitmapTexture != null && boundBitmapTexture.first != newCover) {
      PlayerLogger.i(
          TAG,
          logTag,
          "updateCoverImageTexture unbind:" + boundBitmapTexture.first + ","
              + boundBitmapTexture.second);
      GlTextureUtil.deleteTexture(boundBitmapTexture.second);
      boundBitmapTexture = null;
    }

    if (boundBitmapTexture == null && newCover != null && !newCover.isRecycled()) {
      int htmlImageTexture = GlTextureUtil.createTexture(newCover);
      boundBitmapTexture = new Pair<>(newCover, htmlImageTexture);
      PlayerLogger.i(
          TAG,
          logTag,
          "updateCoverImageTexture new:" + boundBitmapTexture.first + ","
              + boundBitmapTexture.second);
    }
  }

  /**
   * Does the same as updateCoverImageTexture, but for firstFrameBitmap; both write
   * boundBitmapTexture.
   */
  public final void updateFstFrameImageTexture() {
    Bitmap newCover = firstFrameBitmap;
    if (boundBitmapTexture != null && boundBitmapTexture.first != newCover) {
      PlayerLogger.i(
          TAG,
          logTag,
          "updateFstFrameImageTexture unbind:" + boundBitmapTexture.first + ","
              + boundBitmapTexture.second);
      GlTextureUtil.deleteTexture(boundBitmapTexture.second);
      boundBitmapTexture = null;
    }

    if (boundBitmapTexture == null && newCover != null && !newCover.isRecycled()) {
      int htmlImageTexture = GlTextureUtil.createTexture(newCover);
      boundBitmapTexture = new Pair<>(newCover, htmlImageTexture);
      PlayerLogger.i(
          TAG,
          logTag,
          "updateFstFrameImageTexture new: " + boundBitmapTexture.first + ", "
              + boundBitmapTexture.second);
    }
  }

  /**
   * Skips drawing when nothing is bound or the id is no longer a GL texture. Otherwise it draws
   * over the full view with the flipped unitMatrix rather than the video transform.
   */
  public final void drawCoverImage() {
    if (boundBitmapTexture == null
        || !GlTextureUtil.isTexture(boundBitmapTexture.second)) {
      return;
    }
    coverRenderer.prepare();
    GLES20.glViewport(0, 0, viewSize.viewWidth, viewSize.viewHeight);
    coverRenderer.drawFrame(
        boundBitmapTexture.second,
        coverMeshBuffers.texCoordBuffer,
        coverMeshBuffers.flipTexCoordBuffer,
        unitMatrix);
  }

  /**
   * Snapshots the current video frame into a FirstFrameCallback, but only once video and source
   * are ready and no cover is in use. The RELEASESNAPOPT flag decides whether cover use means a
   * non-null coverBitmap or useCoverImage.
   */
  public final void captureFrame() {
    boolean canCapture;
    if (InnerPlayerGreyUtil.RELEASESNAPOPT) {
      canCapture = videoReady && sourceReady.get() && (coverBitmap == null);
    } else {
      canCapture = videoReady && sourceReady.get() && !useCoverImage;
    }
    if (canCapture && !drawInProgress.getAndSet(true)) {
      GlTextureUtil.createSnapshot(
          meshBuffers.texCoordBuffer,
          meshBuffers.flipTexCoordBuffer,
          viewSize,
          frameRenderer,
          textureId,
          transformMatrix,
          mirrored,
          new FirstFrameCallback(this));
    }
  }

  /**
   * Clearing is skipped for a landscape frame in cover mode, so the cover that onDrawFrame has
   * just drawn stays visible around the video.
   */
  public final void drawVideoFrame() {
    boolean isLandscape;
    if (InnerPlayerGreyUtil.RELEASESNAPOPT) {
      isLandscape = isLandscape() && (coverBitmap != null);
    } else {
      isLandscape = isLandscape() && useCoverImage;
    }
    if (!isLandscape) {
      frameRenderer.clear();
    }
    BundleCallback bundleCallback = frameListener != null ? frameListener.get() : null;

    // With a frame listener, the frame is rendered into an offscreen texture at video size, and
    // its id and size go out in a Bundle instead of being drawn on screen.
    if (bundleCallback != null) {
      // draw to video texture.
      frameRenderer.setSize(viewSize.videoWidth, viewSize.videoHeight);
      int outId =
          frameRenderer.drawToTexture(
              textureId,
              meshBuffers.positionBuffer,
              meshBuffers.drawCount,
              transformMatrix);
      Bundle bundle = new Bundle();
      bundle.putInt("texture_id", outId);
      bundle.putInt("texture_width", viewSize.videoWidth);
      bundle.putInt("texture_height", viewSize.videoHeight);
      bundleCallback.onBundle(bundle);
      reportGlError(frameRenderer.glError);
    } else {
      long start = System.nanoTime();
      videoRenderer.render(
          textureId,
          meshBuffers.positionBuffer,
          meshBuffers.texCoordBuffer,
          meshBuffers.flipTexCoordBuffer,
          meshBuffers.flipTexCoordBuffer,
          transformMatrix,
          viewSize.viewWidth,
          viewSize.viewHeight);
      GLES20.glViewport(0, 0, viewSize.viewWidth, viewSize.viewHeight);
      frameRenderer.drawFrame(
          textureId,
          meshBuffers.texCoordBuffer,
          meshBuffers.flipTexCoordBuffer,
          transformMatrix);
      reportGlError(frameRenderer.glError);
      long end = System.nanoTime();
      // Converts to microseconds, so e.g. a 4,000,000 ns draw adds 4000.
      long diff = (end - start) / 1000;
      totalDrawTimeNs += diff;
      ++drawCount;
      maxDrawTimeNs = Math.max(diff, maxDrawTimeNs);
    }
  }

  /**
   * Only the first nonzero error after a reset is delivered, posted to the main thread. Errors are
   * ignored when REPORT_GL_ERROR is off or no callback reference is set.
   */
  public final void reportGlError(int error) {
    if (!InnerPlayerGreyUtil.REPORT_GL_ERROR || glErrorCallback == null) {
      return;
    }
    if (error != 0 && !glErrorReported) {
      GlErrorCallback callback = this.glErrorCallback.get();
      if (callback != null) {
        Runnable runnable = () -> callback.onGlError(error);
        ThreadPoolDelegate.Holder.INSTANCE.scheduler.scheduleOnMainThread(
            ThreadBiz.AVSDK, "GLVideoRenderer#glErrorCallback", runnable);
      }
      // The latch is set even if the callback was collected, so later errors stay silent until
      // releaseAll.
      glErrorReported = true;
    }
  }

  /**
   * Compares height/width with landscapeThreshold, and which way it compares depends on the
   * normalized rotation. For example, 1920x1080 at normalized rotation 0 gives 0.5625 <= 1.33,
   * which is landscape; 1080x1920 at rotation 1 gives 1.78 >= 1.33, which is also landscape. A
   * width of 0 gives Infinity, which is false for rotation 0 or 2 and true otherwise.
   */
  public final boolean isLandscape() {
    boolean landScape = false;
    if (viewSize != null) {
      int normalizedRotation = MeshBuffers.getOrientation(viewSize.rotation);
      float ratio = viewSize.videoHeight / (viewSize.videoWidth * 1.0f);
      if (normalizedRotation == 0 || normalizedRotation == 2) {
        landScape = ratio <= landscapeThreshold;
      } else {
        landScape = ratio >= landscapeThreshold;
      }
    }

    return landScape;
  }

  /**
   * Posts a ViewportUpdateTask sized to the bitmap; it does nothing for a null bitmap or after
   * releaseAll has cleared renderHandler.
   */
  public final void postBitmapSize(@Nullable Bitmap bitmap) {
    if (bitmap == null) {
      return;
    }
    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();
    if (renderHandler != null) {
      renderHandler.post(new ViewportUpdateTask(this, bitmapWidth, bitmapHeight));
    }
  }

  /**
   * Order matters here. Bitmap textures are synced first. Under surfaceLock, a pending release
   * runs before a pending rebuild, so when both are set the rebuild still yields a fresh texture,
   * and only then is a new frame latched. Drawing happens afterwards under handlerLock.
   */
  public void onDrawFrame(GL10 gl) {
    updateImageTexture();
    try {
      surfaceLock.lock();
      // The flag is consumed even when no texture exists, so a release request made with textureId
      // 0 is simply dropped.
      if (textureReleaseRequested.getAndSet(false)) {
        if (textureId > 0) {
          releaseSurface();
          PlayerLogger.i(
              TAG, logTag, "cleanDisplay deleteTexture = " + textureId);

          GlTextureUtil.deleteTexture(textureId);
          textureId = 0;
          Matrix.setIdentityM(transformMatrix, 0);
        }
      }

      if (surfaceUpdateRequested.getAndSet(false)) {
        PlayerLogger.i(
            TAG, logTag, "do updateSurface");
        if (textureId > 0) {
          releaseSurface();
          PlayerLogger.i(
              TAG,
              logTag,
              "updateSurface deleteTexture = " + textureId);
          GlTextureUtil.deleteTexture(textureId);
          textureId = 0;
          Matrix.setIdentityM(transformMatrix, 0);
        }
        // After the block above, textureId is 0 here, so a new texture is always requested. If
        // creation fails, textureId stays 0, the failure is logged, and no Surface is built.
        if (textureId == 0) {
          textureId = GlTextureUtil.createTextureWithReport(glErrorReporter);
          PlayerLogger.i(
              TAG,
              logTag,
              "updateSurface createVideoTexture = " + textureId);
        }
        if (textureId > 0) {
          surfaceTexture = new SurfaceTexture(textureId);
          surface = new Surface(surfaceTexture);
          PlayerLogger.i(
              TAG, logTag, "updateSurface mSurface = " + surface);
          if (renderHandler != null) {
            renderHandler.sendEmptyMessage(MSG_SURFACE_PREPARED);
          }
        } else {
          PlayerLogger.e(
              TAG,
              logTag,
              "updateSurface failed mTextureID =" + textureId);
        }
      }

      if (surfaceTexture != null) {
        // updateTexImage is called only once a frame has been signalled, and the transform is
        // refreshed together with it.
        if (frameAvailable.getAndSet(false)) {
          surfaceTexture.updateTexImage();
          surfaceTexture.getTransformMatrix(transformMatrix);
        }
      }
    } catch (Throwable throwable) {
      PlayerLogger.w(TAG, logTag, Log.getStackTraceString(throwable));
    } finally {
      surfaceLock.unlock();
    }
    try {
      handlerLock.lock();
      // The cover is shown while video drawing is off, and also under landscape video, because
      // drawVideoFrame then skips its clear in cover mode.
      if (!needsDraw.get() || isLandscape()) {
        drawCoverImage();
      }
      if (GlTextureUtil.isTexture(textureId)) {
        // The snapshot happens before the draw, and the bitmap readback after it, so the readback
        // sees the frame just drawn.
        if (needsDraw.get()) {
          captureFrame();
          drawVideoFrame();
          createBitmapFromFbo();
        }
      } else {
        frameRenderer.clear();
      }
    } catch (Throwable throwable) {
      PlayerLogger.w(TAG, logTag, Log.getStackTraceString(throwable));
    } finally {
      handlerLock.unlock();
    }
  }

  /**
   * Only the GL viewport follows the new size; viewSize is not changed here.
   */
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    PlayerLogger.i(
        TAG,
        logTag,
        "onSurfaceChanged " + width + ":" + height);
    GLES20.glViewport(0, 0, width, height);
  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    try {
      PlayerLogger.i(
          TAG, logTag, "onSurfaceCreated");
      // GL driver strings are uploaded once per instance, as four separate user properties. Each
      // upload checks for a missing AppService on its own.
      if (!glInfoReported) {
        glInfoReported = true;
        String glInfoStr = "glInfo %s | %s | %s | %s ";
        String renderInfo = GLES20.glGetString(GLES20.GL_RENDERER);
        String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
        String version = GLES20.glGetString(GLES20.GL_VERSION);
        String exts = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        AppShell rendererShell = AppShell.getInstance();
        rendererShell.ensureService();
        AppService rendererService = rendererShell.service;
        if (rendererService != null) {
          rendererService.setUserProperty("gl_renderer", renderInfo);
        } else {
          rendererShell.reportMissingImpl();
        }
        AppShell vendorShell = AppShell.getInstance();
        vendorShell.ensureService();
        AppService vendorService = vendorShell.service;
        if (vendorService != null) {
          vendorService.setUserProperty("gl_vendor", vendor);
        } else {
          vendorShell.reportMissingImpl();
        }
        AppShell versionShell = AppShell.getInstance();
        versionShell.ensureService();
        AppService versionService = versionShell.service;
        if (versionService != null) {
          versionService.setUserProperty("gl_version", version);
        } else {
          versionShell.reportMissingImpl();
        }
        AppShell extsShell = AppShell.getInstance();
        extsShell.ensureService();
        AppService extsService = extsShell.service;
        if (extsService != null) {
          extsService.setUserProperty("gl_extensions", exts);
        } else {
          extsShell.reportMissingImpl();
        }
        if (glLogEnabled) {
          PlayerLogger.i(
              TAG,
              logTag,
              glInfoStr + renderInfo + vendor + version + exts);
        }
      }
      // Renderers are initialized before any texture is created. The old Surface is released
      // before a new one is built from the fresh texture, and the new Surface is announced through
      // MSG_SURFACE_PREPARED.
      try {
        handlerLock.lock();
        coverRenderer.init();
        frameRenderer.init();
        videoRenderer.init();
        reportGlError(frameRenderer.glError);
        updateImageTexture();
        textureId = GlTextureUtil.createTextureWithReport(glErrorReporter);
        PlayerLogger.i(
            TAG,
            logTag,
            "onSurfaceCreated mTextureID = " + textureId);
        // mTextureID should > 0
        try {
          surfaceLock.lock();
          releaseSurface();
          if (textureId > 0) {
            surfaceTexture = new SurfaceTexture(textureId);
            surface = new Surface(surfaceTexture);
            PlayerLogger.i(
                TAG, logTag, "onSurfaceCreated mSurface = " + surface);
            if (renderHandler != null) {
              renderHandler.sendEmptyMessage(MSG_SURFACE_PREPARED);
            }
          } else {
            PlayerLogger.e(
                TAG,
                logTag,
                "onSurfaceCreated failed mTextureID = " + textureId);
          }
        } finally {
          surfaceLock.unlock();
        }
      } finally {
        handlerLock.unlock();
      }
    } catch (Throwable t) {
      PlayerLogger.w(TAG, logTag, Log.getStackTraceString(t));
    }
  }

  /**
   * Resets the error latch and releases the Surface first. It then drops pending handler messages
   * and quits the thread, after which postBitmapSize and the surface-prepared messages become
   * no-ops.
   */
  public void releaseAll() {
    PlayerLogger.i(
        TAG, logTag, "releaseAll");
    glErrorReported = false;
    PlayerLogger.i(videoRenderer.tag, "release");
    InnerPlayerGreyUtil.enableSellaRix(videoRenderer.businessKey, videoRenderer.businessValue);
    try {
      surfaceLock.lock();
      releaseSurface();
    } catch (Throwable t) {
      PlayerLogger.w(TAG, logTag, Log.getStackTraceString(t));
    } finally {
      surfaceLock.unlock();
    }
    try {
      handlerLock.lock();

      if (renderHandler != null) {
        renderHandler.removeCallbacksAndMessages(null);
        renderHandler = null;
      }
      if (renderThread != null) {
        renderThread.quit();
        renderThread = null;
      }
    } catch (Throwable t) {
      PlayerLogger.w(TAG, logTag, Log.getStackTraceString(t));
    } finally {
      handlerLock.unlock();
    }
  }

  /**
   * Releases the Surface before its SurfaceTexture and nulls both, so repeat calls do nothing.
   * Every call site in this class holds surfaceLock.
   */
  public final void releaseSurface() {
    if (surface != null) {
      surface.release();
      surface = null;
    }
    if (surfaceTexture != null) {
      surfaceTexture.release();
      surfaceTexture = null;
    }
  }

  /**
   * Forwards to the RenderCallback if it is still reachable; this is the only RenderCallback
   * method this class calls.
   */
  public final void notifyFrameAvailable() {
    if (renderListener != null) {
      RenderCallback callback = renderListener.get();
      if (callback != null) {
        callback.onFrameAvailable();
      }
    }
  }

  /**
   * Picks which bitmap to keep bound. With RELEASESNAPOPT on, a non-null coverBitmap wins;
   * otherwise useCoverImage decides. Switching between the two replaces the single shared texture.
   */
  public final void updateImageTexture() {
    if (InnerPlayerGreyUtil.RELEASESNAPOPT) {
      if (coverBitmap != null) {
        updateCoverImageTexture();
      } else {
        updateFstFrameImageTexture();
      }
    } else {
      if (useCoverImage) {
        updateCoverImageTexture();
      } else {
        updateFstFrameImageTexture();
      }
    }
  }
}
