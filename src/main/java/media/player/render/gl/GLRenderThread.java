/*
 * Runs a dedicated GL thread that owns an EGL context and surface and drives a GlRenderer through
 * surface-created, surface-changed and draw-frame callbacks. Other threads report state changes by
 * setting flags under glLock and signalling glCondition: the view surface appearing or going away,
 * a new size, a frame request, a one-shot callback, or exit. renderLoop on this thread reads those
 * flags, creates or tears down EGL objects, and leaves its wait only when isReadyToRender holds.
 * Callers that need the thread to react (onStart, onRelease, setSize, onStop) block on the same
 * condition until renderLoop publishes a result flag or exits, or until a timeout when
 * threadWaitTime is positive. When no view surface exists, a 1x1 pbuffer keeps the context current
 * so frames can still be drawn.
 */
package media.player.render.gl;

import android.annotation.SuppressLint;
import android.util.Log;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.shell.ExpConfigShell;
import app.shell.FlowControlShell;
import app.shell.NumberShell;
import app.video.render.state.RenderTarget;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderThread extends Thread implements RenderCallback {
  /**
   * Read once per class from config, falling back to 300. Periodic logs fire when frameCount is a
   * multiple of it: with 300 that is frames 0, 300, 600 and so on.
   */
  public static final int logFrameFrequency = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpString("gl_log_frame_freq_0627", "300"), 300);

  /**
   * Fair lock, so blocked callers acquire it in arrival order. It guards the boolean state flags
   * below, and its single condition is used both to wake the render loop and to wake callers
   * waiting on the loop, which is why every change uses signalAll.
   */
  public final ReentrantLock glLock;
  public final Condition glCondition;


  public int width;
  public int height;
  public EglRenderHelper eglHelper;
  public GlRenderer eventDispatcher;

  public boolean exited;
  /**
   * Set by onFrameAvailable, setSize, onRelease and the constructor. Cleared by the loop when it
   * starts a frame.
   */
  public boolean renderRequested;
  /**
   * Together with renderNotified, forms the handshake that tells waiters and the posted callback
   * that a frame has been drawn after a request.
   */
  public boolean renderNotifyPending;
  public boolean renderNotified;
  public boolean haveViewSurface;
  public boolean haveViewEglSurface;
  public boolean haveDummyEglSurface;
  public boolean haveEglContext;
  /**
   * The loop's acknowledgement that haveViewSurface went false and the EGL surface was destroyed.
   * onStart waits for it, and onRelease waits while it is still set.
   */
  public boolean waitingForViewSurface;
  public boolean finishedCreatingEglSurface;
  public WeakReference<RenderTarget> surfaceRef;
  public boolean exitRequested;
  /**
   * Set by the loop when context or surface creation fails, so blocked callers stop waiting
   * instead of hanging.
   */
  public boolean createFailed;
  public String logTag = "" + hashCode();
  public boolean sizeChanged = false;
  public boolean running;
  public boolean surfaceCreatedNotified;
  public Runnable renderNotifyCallback = null;

  /**
   * Set to true at the start of onRelease and to false after onStart finishes.
   */
  public AtomicBoolean surfaceAlive = new AtomicBoolean(false);
  /**
   * Set by setVisible. The loop consults it only when handling a size change, where a true value
   * forces the EGL surface to be destroyed and recreated.
   */
  public AtomicBoolean destroySurfaceRequested = new AtomicBoolean(false);

  public boolean glLogEnabled = FlowControlShell.getInstance().isFlowControl("ab_enable_gl_thread_log", false);
  /**
   * A value of 0 means every await and lock is unbounded. A positive value bounds each wait in
   * milliseconds and lets getRenderer skip locking.
   */
  public int threadWaitTime = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpString("player_base.thread_wait_time", "0"), 0);
  public long frameCount = 0;

  @SuppressLint("NewThread")
  public GLRenderThread(GlRenderer renderer, EglRenderHelper eglHelper, String tag) {
    // renderRequested starts true so the first loop pass draws as soon as a context and surface
    // exist.
    super("AVSDK#PlayerVideoRender");
    // Replaces the field initializer with the caller's tag plus hash code, for example
    // "video@12345".
    logTag = new StringBuilder().append(tag).append("@").append(hashCode()).toString();
    glLock = new ReentrantLock(true);
    glCondition = glLock.newCondition();
    width = 0;
    height = 0;
    renderRequested = true;
    renderNotifyPending = false;
    eventDispatcher = renderer;
    this.eglHelper = eglHelper;
  }

  @Override
  public void onStart() {
    try {
      glLock.lock();
      PlayerLogger.i("GLRenderThread", logTag, "surfaceDestroyed tid=" + getId());
      // Discard all state immediately for this surface.
      haveViewSurface = false;
      renderRequested = false;
      glCondition.signalAll();
      final int waitTime = threadWaitTime;
      while ((running) && !exited && !waitingForViewSurface) {
        try {
          if (waitTime > 0) {
            // await returns false on timeout. The break leaves the wait, and finally still
            // unlocks.
            if (!glCondition.await(waitTime, TimeUnit.MILLISECONDS)) {
              PlayerLogger.e("GLRenderThread", logTag, "surfaceDestroyed await timeout");
              // 超时后直接跳过
              break;
            }
          } else {
            glCondition.await();
          }
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      PlayerLogger.i("GLRenderThread", logTag, "surfaceDestroyed return");
    } catch (Throwable t) {
      PlayerLogger.e("GLRenderThread", logTag, "surfaceDestroyed error");
    } finally {
      glLock.unlock();
      // Cleared after unlocking, including when an exception was caught and logged above.
      surfaceAlive.set(false);
    }
  }

  @Override
  public void setVisible(boolean visible) {
    // Only stored here. The render loop reads it on its next size change.
    destroySurfaceRequested.set(visible);
  }

  @Override
  public void bindSurfaceProvider(WeakReference<RenderTarget> surface) {
    //通过此surface获取nativeWindow进行EGL的创建
    boolean isSameObj = surfaceRef != null && surfaceRef.get() == surface.get();
    if (null != surfaceRef && !isSameObj) {  //同一个surface不进行释放
      RenderTarget oldSurface = surfaceRef.get();
      if (null != oldSurface) {
        oldSurface.clearSurface();
      }
    }
    surfaceRef = surface;
    // The helper reads viewRef in createSurface, so the next window surface uses this target.
    this.eglHelper.viewRef = surface;
  }

  @Override
  public void onFrameAvailable() {
    boolean locked = false;
    final int waitTime = threadWaitTime;
    if (waitTime > 0) {
      try {
        // On timeout or interrupt the request is dropped: renderRequested is not set, and the
        // frame waits for a later request.
        locked = glLock.tryLock(waitTime, TimeUnit.MILLISECONDS);
        if (!locked) {
          PlayerLogger.e("GLRenderThread", logTag, "requestRender tryLock timeout");
          return;
        }
      } catch (InterruptedException e) {
        PlayerLogger.e("GLRenderThread", logTag, "requestRender tryLock throw InterruptedException");
        return;
      }
    } else {
      glLock.lock();
    }

    try {
      // Logs every request when glLogEnabled is set, otherwise only on frames that match
      // logFrameFrequency.
      if (this.glLogEnabled || frameCount % (long) logFrameFrequency == 0L) {
        PlayerLogger.i("GLRenderThread", this.logTag, "requestRender tid=" + this.getId());
      }
      renderRequested = true;
      glCondition.signalAll();
    } finally {
      glLock.unlock();
    }
  }

  @Override
  public void postTask(Runnable runnable) {
    try {
      glLock.lock();
      PlayerLogger.i("GLRenderThread", logTag, "setRenderNotify tid=" + this.getId());
      // Only one callback is held, so a second call before the loop runs it replaces the first.
      // The callback does not request a frame by itself. It runs on the render thread, under
      // glLock, on the pass after the next drawn frame.
      renderNotifyPending = true;
      renderNotifyCallback = runnable;
      glCondition.signalAll();
    } finally {
      glLock.unlock();
    }
  }

  @Override
  public void setSize(int w, int h) {
    try {
      glLock.lock();
      PlayerLogger.i("GLRenderThread", logTag, "onWindowResize tid = " + getId() + " " + w + " | " + h);
      width = w;
      height = h;
      sizeChanged = true;
      renderRequested = true;
      //由于sizeChanged立即在有opengl方法中执行，所以等待onSizeChange执行完成
      //此处判断renderNotified为了保证在renderThread中已执行完的onWindowResize不会一直等待
      renderNotified = false;
      createFailed = false;

      // Wait for thread to react to resize and render a frame.
      // Called on the render thread itself: don't wait, the next loop pass picks the resize up.
      if (Thread.currentThread() == this) {
        return;
      }
      glCondition.signalAll();
      final int waitTime = threadWaitTime;
      // The wait ends on the first of these: the loop starting a frame (renderRequested cleared),
      // the notification (renderNotified), a creation failure, exit, or a timeout. A frame request
      // from another thread can keep renderRequested true until the notification arrives.
      while (running
          && !exited
          && renderRequested
          && !renderNotified
          && !createFailed) {
        try {
          if (waitTime > 0) {
            if (!glCondition.await(waitTime, TimeUnit.MILLISECONDS)) {
              PlayerLogger.e("GLRenderThread", logTag, "onWindowResize await timeout");
              // 超时后直接跳过
              break;
            }
          } else {
            glCondition.await();
          }
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      PlayerLogger.i("GLRenderThread", logTag, "onWindowResize return");
    } catch (Throwable t) {
      PlayerLogger.e("GLRenderThread", logTag, "onWindowResize error");
    } finally {
      glLock.unlock();
    }
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
    PlayerLogger.i("GLRenderThread", logTag, "finalize");
  }

  @Override
  public GlRenderer getRenderer() {
    // With a positive wait time the field is read without the lock, so this call can never block.
    // eventDispatcher is assigned only in the constructor.
    if (threadWaitTime > 0) {
      return eventDispatcher;
    } else {
      try {
        glLock.lock();
        return eventDispatcher;
      } finally {
        glLock.unlock();
      }
    }
  }

  @Override
  public void onStop() {
    try {
      glLock.lock();
      PlayerLogger.i("GLRenderThread", logTag, "requestExitAndWait tid=" + getId());
      // The loop checks exitRequested at the top of every wait pass. It then returns, its finally
      // releases the surface and context, and run sets exited, which ends this wait.
      exitRequested = true;
      glCondition.signalAll();
      final int waitTime = threadWaitTime;
      while (running && !exited) {
        try {
          if (waitTime > 0) {
            if (!glCondition.await(waitTime, TimeUnit.MILLISECONDS)) {
              PlayerLogger.e("GLRenderThread", logTag, "requestExitAndWait await timeout");
              // 超时后直接跳过
              break;
            }
          } else {
            glCondition.await();
          }
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
        }
      }
      PlayerLogger.i("GLRenderThread", logTag, "requestExitAndWait return");
    } catch (Throwable t) {
      PlayerLogger.e("GLRenderThread", logTag, "requestExitAndWait error");
    } finally {
      glLock.unlock();
    }
  }

  @Override
  public void onRelease() {
    try {
      // Set before taking the lock, so it is true even while this caller waits for the lock.
      surfaceAlive.set(true);
      glLock.lock();
      PlayerLogger.i("GLRenderThread", logTag, "surfaceCreated tid=" + getId());
      haveViewSurface = true;
      renderRequested = true;
      finishedCreatingEglSurface = false;
      createFailed = false;
      glCondition.signalAll();

      final int waitTime = threadWaitTime;
      // The caller waits only while the loop still has waitingForViewSurface set. If the loop
      // never noticed a surface loss, the call returns right after signalling.
      // finishedCreatingEglSurface is set even when creation fell back to a pbuffer.
      while (running && !exited
          && waitingForViewSurface
          && !finishedCreatingEglSurface
          && !createFailed) {
        try {
          if (waitTime > 0) {
            if (!glCondition.await(waitTime, TimeUnit.MILLISECONDS)) {
              PlayerLogger.e("GLRenderThread", logTag, "surfaceCreated await timeout");
              // 超时后直接跳过
              break;
            }
          } else {
            glCondition.await();
          }
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      PlayerLogger.i("GLRenderThread", logTag, "surfaceCreated return");
    } catch (Throwable t) {
      PlayerLogger.e("GLRenderThread", logTag, "surfaceCreated error");
    } finally {
      glLock.unlock();
    }
  }

  public final boolean isReadyToRender() {
    // With only a pbuffer current a frame is still drawn, but renderLoop sets needSwap only for a
    // view surface, so nothing is presented.
    return haveEglContext && (haveViewEglSurface || haveDummyEglSurface) && renderRequested;
  }

  public final void createDummySurface() {
    EglRenderHelper helper = this.eglHelper;
    PlayerLogger.w("EglRenderHelper", helper.tag,
        "createDummySurface()  tid=" + Thread.currentThread().getId());
    if (helper.egl == null) {
      throw new RuntimeException("egl not initialized");
    }
    if (helper.display == null) {
      throw new RuntimeException("eglDisplay not initialized");
    }
    if (helper.config == null) {
      throw new RuntimeException("mEglConfig not initialized");
    }
    if (helper.context == null) {
      throw new RuntimeException("mEglContext not initialized");
    }
    // The helper holds a single surface, so the previous one is released before the pbuffer
    // replaces it.
    helper.destroySurface();
    // 1x1 pbuffer surface, used while there is no view surface
    EGLSurface surface = helper.egl.eglCreatePbufferSurface(helper.display, helper.config,
        new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
    // An exception thrown here or in the checks above propagates out of renderLoop, whose inner
    // try catches only InterruptedException. That ends the render thread, after cleanup and with
    // exited set in run.
    if (surface == EGL10.EGL_NO_SURFACE) {
      throw new RuntimeException("Failed to create pixel buffer surface with size " + 1 + "x" + 1
          + ": 0x" + Integer.toHexString(helper.egl.eglGetError()));
    }
    helper.surface = surface;
    boolean created;
    if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
      if (helper.egl.eglMakeCurrent(helper.display, surface, surface, helper.context)) {
        PlayerLogger.w("EglRenderHelper", helper.tag, "createDummySurface() " + helper.surface);
        created = true;
      } else {
        EglRenderHelper.logWarning("eglMakeCurrent", helper.egl.eglGetError());
        created = false;
      }
    } else {
      // Reached only when eglCreatePbufferSurface returned null rather than EGL_NO_SURFACE.
      if (helper.egl.eglGetError() == EGL10.EGL_BAD_NATIVE_WINDOW) {
        PlayerLogger.e("EglRenderHelper", helper.tag, "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
      }
      created = false;
    }
    if (created) {
      haveDummyEglSurface = true;
    } else {
      haveDummyEglSurface = false;
    }
    // After this call the view-surface flag is always false, whether or not the pbuffer became
    // current.
    haveViewEglSurface = false;
  }

  public final void createSurface() {
    EglRenderHelper helper = this.eglHelper;
    PlayerLogger.w("EglRenderHelper", helper.tag,
        "createSurface()  tid=" + Thread.currentThread().getId());
    if (helper.egl == null) {
      throw new RuntimeException("egl not initialized");
    }
    if (helper.display == null) {
      throw new RuntimeException("eglDisplay not initialized");
    }
    if (helper.config == null) {
      throw new RuntimeException("mEglConfig not initialized");
    }
    if (helper.context == null) {
      throw new RuntimeException("mEglContext not initialized");
    }
    helper.destroySurface();
    // viewRef is the target last passed to bindSurfaceProvider. A cleared reference or a missing
    // native window leaves the helper with no surface.
    RenderTarget target = helper.viewRef.get();
    EGLSurface surface = null;
    if (target != null && target.getNativeWindow() != null) {
      EGL10 egl = helper.egl;
      EGLDisplay display = helper.display;
      EGLConfig config = helper.config;
      Object nativeWindow = target.getNativeWindow();
      try {
        // An IllegalArgumentException from EGL is logged, and the surface stays null.
        surface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
      } catch (IllegalArgumentException e) {
        PlayerLogger.e("EglRenderHelper", "", "eglCreateWindowSurface" + e);
      }
      helper.surface = surface;
    } else {
      helper.surface = null;
    }
    EGLSurface windowSurface = helper.surface;
    boolean created;
    if (windowSurface != null && windowSurface != EGL10.EGL_NO_SURFACE) {
      if (helper.egl.eglMakeCurrent(helper.display, windowSurface, windowSurface, helper.context)) {
        PlayerLogger.w("EglRenderHelper", helper.tag, "createEGLSurface() " + helper.surface);
        created = true;
      } else {
        EglRenderHelper.logWarning("eglMakeCurrent", helper.egl.eglGetError());
        created = false;
      }
    } else {
      if (helper.egl.eglGetError() == EGL10.EGL_BAD_NATIVE_WINDOW) {
        PlayerLogger.e("EglRenderHelper", helper.tag, "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
      }
      created = false;
    }
    // Falls back to a pbuffer so the context stays current. haveViewEglSurface then stays false,
    // so each later loop pass with haveViewSurface set tries createSurface again.
    if (!created) {
      createDummySurface();
    } else {
      haveViewEglSurface = true;
      haveDummyEglSurface = false;
    }
  }

  public final void renderLoop() throws InterruptedException {
    // Resets all shared flags, so a fresh start does not inherit state from an earlier run. The
    // locals below carry work from the locked wait phase to the unlocked render phase.
    renderRequested = true;

    this.haveEglContext = false;
    this.haveViewEglSurface = false;
    this.haveDummyEglSurface = false;
    this.renderNotifyPending = false;
    this.running = true;
    this.createFailed = false;
    this.surfaceCreatedNotified = false;

    GL10 gl = null;
    boolean startRenderer = false;
    int w = 0;
    int h = 0;
    boolean notifyRender = false;
    boolean finishNotification = false;

    boolean needSwap = false;
    boolean eglContextLost = false;

    try {
      while (true) {
        glLock.lock();
        try {
          // Inner wait loop, run under glLock. It exits by break when a frame is ready, or by
          // return on exit.
          while (true) {
            if (exitRequested) {
              return;
            }

            // On failure haveEglContext stays false, and createFailed plus the signal release
            // blocked callers.
            if (!this.haveEglContext) {
              try {
                this.eglHelper.createContext();
                this.haveEglContext = true;
                gl = (GL10) this.eglHelper.createGL();
              } catch (Exception e) {
                PlayerLogger.e("GLRenderThread", this.logTag, "createEGLContext Exception = " + e.toString());
                this.createFailed = true;
              }

              this.glCondition.signalAll();
            }

            // Set after eglSwapBuffers reports EGL_CONTEXT_LOST. Both surface and context are torn
            // down, and continue makes the next pass recreate the context.
            if (eglContextLost) {
              this.destroySurface();
              this.finishEglContext();
              eglContextLost = false;
              this.createFailed = true;
              this.glCondition.signalAll();
              continue;
            }
            // Check if we have view surface
            //surfaceDestroyed时收到通知(glLock)
            if (!this.haveViewSurface && !this.waitingForViewSurface) {
              PlayerLogger.i("GLRenderThread", this.logTag, "noticed view surface lost tid=" + this.getId());
              this.waitingForViewSurface = true;
              this.destroySurface();
              this.glCondition.signalAll();
            }

            if (this.haveViewSurface && this.waitingForViewSurface) {
              PlayerLogger.i("GLRenderThread", this.logTag, "noticed view surface acquired tid=" + this.getId());
              this.waitingForViewSurface = false;
              this.glCondition.signalAll();
            }

            // Update the mSize if we need to
            if (this.sizeChanged) {
              this.sizeChanged = false;
              w = this.width;
              h = this.height;

              if (destroySurfaceRequested.get()) {
                this.destroySurface();
              }

              renderNotifyPending = true;
              startRenderer = true;
            }

            // finishedCreatingEglSurface is set after any attempt, including a pbuffer fallback,
            // and that releases onRelease.
            if (this.haveViewSurface) {
              if (!this.haveViewEglSurface) {
                this.createSurface();
                this.finishedCreatingEglSurface = true;
                this.glCondition.signalAll();
              }
            } else if (!this.haveDummyEglSurface) {
              this.createDummySurface();
            }

            // Reached when both window and pbuffer attempts left no current surface.
            if (!this.haveViewEglSurface && !this.haveDummyEglSurface) {
              PlayerLogger.e("GLRenderThread", this.logTag, "createEGLSurface failed tid=" + this.getId());
              this.createFailed = true;
              //唤醒等待中的线程，让其感知到错误避免无限等待
              this.glCondition.signalAll();
            }

            // notifyRender was set at the end of the previous iteration, after the frame had been
            // swapped. The posted callback therefore runs here, on the render thread and under
            // glLock, followed by renderNotified for setSize.
            if (notifyRender) {
              PlayerLogger.i("GLRenderThread", this.logTag, "doRenderNotification tid=" + this.getId());
              this.renderNotifyPending = false;
              this.renderNotified = true;
              if (this.renderNotifyCallback != null) {
                this.renderNotifyCallback.run();
                this.renderNotifyCallback = null;
              }

              this.glCondition.signalAll();
              notifyRender = false;
            }

            // Consumes the request before rendering. The notification is deferred through
            // finishNotification until the frame has been drawn.
            if (this.isReadyToRender()) {
              this.renderRequested = false;
              this.glCondition.signalAll();
              if (this.renderNotifyPending) {
                finishNotification = true;
              }
              if (this.haveViewEglSurface) {
                needSwap = true;
              }

              break;
            }

            if (this.glLogEnabled || frameCount % (long) logFrameFrequency == 0L) {
              PlayerLogger.i("GLRenderThread", this.logTag, "waiting tid=" + this.getId()
                  + "\nmHaveEglContext: " + this.haveEglContext
                  + "\nmHaveViewSurface: " + this.haveViewSurface
                  + "\nmHaveViewEGLSurface: " + this.haveViewEglSurface
                  + "\nmWaitingForViewSurface: " + this.waitingForViewSurface
                  + "\nmFinishedCreatingEglSurface: " + this.finishedCreatingEglSurface
                  + "\nmHaveDummyEGLSurface: " + this.haveDummyEglSurface
                  + "\nmWidth: " + this.width
                  + "\nmHeight: " + this.height
                  + "\nmRequestRender: " + this.renderRequested);
            }
            // await releases the lock. Every state change arrives through the signalAll calls in
            // the other methods.
            this.glCondition.await();
          }
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        } finally {
          this.glLock.unlock();
        }
        // onSurfaceCreated runs at most once per renderLoop run, and only once the helper reports
        // a ready context.
        if (!this.surfaceCreatedNotified) {
          try {
            if (this.eglHelper.isContextReady()) {
              this.surfaceCreatedNotified = true;
              this.eventDispatcher.onSurfaceCreated(gl, this.eglHelper.config);
            }
          } catch (Exception e) {
            PlayerLogger.e("GLRenderThread", this.logTag, "onSurfaceCreated failed " + e.toString());
          }
        }

        // Cleared after one attempt, so onSurfaceChanged fires once per processed size change. It
        // is skipped when the context is not ready.
        if (startRenderer) {
          PlayerLogger.i("GLRenderThread", this.logTag, "onSurfaceChanged(" + w + ", " + h + ")");
          try {
            if (this.eglHelper.isContextReady()) {
              this.eventDispatcher.onSurfaceChanged(gl, w, h);
            }
          } catch (Exception e) {
            PlayerLogger.e("GLRenderThread", this.logTag, "onSurfaceChanged failed " + e.toString());
          }
          startRenderer = false;
        }

        try {
          // continue skips the swap and the notification step, so needSwap and finishNotification
          // carry over to the next pass.
          if (!this.eglHelper.isContextReady()) {
            continue;
          }
          if (this.glLogEnabled || frameCount % (long) logFrameFrequency == 0L) {
            PlayerLogger.w("GLRenderThread", this.logTag, "onDrawFrame tid=" + this.getId());
          }
          this.eventDispatcher.onDrawFrame(gl);
          frameCount += 1;
        } catch (Exception e) {
          PlayerLogger.i("GLRenderThread", this.logTag, "onDrawFrame failed " + e.toString());
          continue;
        }

        if (needSwap) {
          try {
            EglRenderHelper helper = this.eglHelper;
            int swapError;
            // A false return from eglSwapBuffers is turned into the EGL error code. A true return
            // is treated as EGL_SUCCESS.
            if (!helper.egl.eglSwapBuffers(helper.display, helper.surface)) {
              swapError = helper.egl.eglGetError();
            } else {
              swapError = EGL10.EGL_SUCCESS;
            }
            switch (swapError) {
              case EGL10.EGL_SUCCESS:
                break;
              case EGL11.EGL_CONTEXT_LOST:
                eglContextLost = true;
                PlayerLogger.e("GLRenderThread", logTag, "egl context lost tid=" + getId());
                break;
              // For any other swap error the surface is destroyed under the lock. Because
              // haveViewSurface is still set, the next pass recreates the window surface.
              default:
                EglRenderHelper.logWarning("eglSwapBuffers", swapError);
                try {
                  glLock.lock();
                  destroySurface();
                  glCondition.signalAll();
                } finally {
                  glLock.unlock();
                }
                break;
            }
          } catch (Exception e) {
            needSwap = false;
            PlayerLogger.i("GLRenderThread", this.logTag, "onDrawFrame failed " + e.toString());
            continue;
          }
          needSwap = false;
        }
        // Two-stage hand-off: the callback and renderNotified are applied on the next locked pass,
        // after this frame's draw and swap.
        if (finishNotification) {
          notifyRender = true;
          finishNotification = false;
        }
      }
    } finally {
      // Runs on return after exitRequested and on any exception, releasing the surface and then
      // the context.
      try {
        glLock.lock();
        PlayerLogger.i("GLRenderThread", this.logTag, " quit.");
        destroySurface();
        finishEglContext();
      } finally {
        glLock.unlock();
      }
    }
  }

  public final void finishEglContext() {
    // Guarded by haveEglContext, so repeated calls are no-ops. A failed eglDestroyContext throws
    // through throwEglError before the display is terminated.
    if (this.haveEglContext) {
      EglRenderHelper helper = this.eglHelper;
      PlayerLogger.w("EglRenderHelper", helper.tag,
          "finish() tid=" + Thread.currentThread().getId());
      EGLContext context = helper.context;
      if (context != null) {
        EGL10 egl = helper.egl;
        EGLDisplay display = helper.display;
        if (!egl.eglDestroyContext(display, context)) {
          PlayerLogger.e("DefaultContextFactory", "",
              "display:" + display + " context: " + context + " tid=" + Thread.currentThread().getId());
          EglRenderHelper.throwEglError("eglDestroyContex", egl.eglGetError());
        }
        helper.context = null;
      }
      // The display is terminated and nulled together with the context, so the next context
      // creation starts with no display.
      EGLDisplay currentDisplay = helper.display;
      if (currentDisplay != null) {
        helper.egl.eglTerminate(currentDisplay);
        helper.display = null;
      }
      this.haveEglContext = false;
      this.glCondition.signalAll();
    }
  }

  public final void destroySurface() {
    EglRenderHelper helper = this.eglHelper;
    PlayerLogger.w("EglRenderHelper", helper.tag,
        "destroySurface() tid=" + Thread.currentThread().getId());
    helper.destroySurface();
    // Both flags are cleared whatever the helper did, so the next loop pass recreates a surface.
    this.haveViewEglSurface = false;
    this.haveDummyEglSurface = false;
  }

  @Override
  public void run() {
    PlayerLogger.i("GLRenderThread", this.logTag, "starting tid=" + this.getId());

    try {
      renderLoop();
    } catch (Throwable tr) {
      PlayerLogger.w("GLRenderThread", this.logTag, Log.getStackTraceString(tr));
    } finally {
      try {
        glLock.lock();
        PlayerLogger.i("GLRenderThread", this.logTag, "exiting tid=" + this.getId());
        // exited is set even after a throwable, ending every caller wait whose condition checks
        // !exited.
        this.exited = true;
        this.glCondition.signalAll();
      } finally {
        this.glLock.unlock();
      }
    }
  }
}
