/*
 * Runs a dedicated GL thread that owns an EGL context and surface through EglRenderHelper and
 * drives a GlRendererCallback's create, resize and draw callbacks. Caller threads change shared
 * flags under one fair ReentrantLock and call signalAll on its single Condition. renderLoop reads
 * those flags under the same lock until it can draw, then releases the lock to run callbacks and
 * swap buffers. Four caller methods (onPause, setSurfaceSize, onResume, requestRender) block until
 * the loop acknowledges their change or the thread exits, bounded by waitTimeout when it is
 * positive. When no view surface is present, a dummy surface is created instead.
 */
package gl.renderer.egl;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.Nullable;

import app.util.StringHelper;

import com.valdanor.core.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderThread extends Thread implements GlThread {
  /**
   * Fair lock guarding every flag below; all waiters share the one condition, so each change wakes
   * them with signalAll and each waiter rechecks its own predicate.
   */
  public final ReentrantLock lock;
  public final Condition condition;
  public boolean haveEglContext;
  public boolean haveViewSurface;
  /**
   * Set by the loop the first time it sees haveViewSurface false, after it has destroyed its
   * surfaces; onPause waits for this.
   */
  public boolean waitingForViewSurface;
  public boolean haveViewEglSurface;
  public boolean haveDummySurface;
  public boolean notifiedRender;
  /**
   * Set by the loop right after createSurface; requestRender() waits on it. It is set even when
   * createSurface fell back to a dummy surface.
   */
  public boolean finishedCreatingEglSurface;
  public boolean sizeChanged = false;
  public boolean surfaceCreatedCalled;
  public EglRenderHelper eglHelper;
  public boolean exited;
  public boolean requestRender;
  /**
   * If true when a frame is chosen for drawing, the loop runs the notification step after that
   * frame is drawn.
   */
  public boolean notifiedRenderPending;
  public boolean running;
  public int width;
  public int height;
  public GlRendererCallback glRenderer;
  @Nullable public WeakReference<NativeSurface> viewHolderWR;
  /**
   * One-shot runnable run on the render thread, under the lock, during the notification step, then
   * cleared.
   */
  @Nullable public Runnable notifyRendering = null;
  public AtomicBoolean surfaceCreating = new AtomicBoolean(false);
  /**
   * Written without the lock and without a signal; the loop reads it only when handling a size
   * change.
   */
  public AtomicBoolean paused = new AtomicBoolean(false);
  /**
   * Runnables are taken from index 0, so first in first out, one per loop pass and before any
   * drawing, and run outside the lock.
   */
  public ArrayList<Runnable> eventQueue = new ArrayList<>();
  public boolean failed;
  public boolean exitRequested;
  public String logTag = hashCode() + "";
  public boolean debugLog = false;
  // ms
  public int waitTimeout = 0;
  /**
   * Logging is throttled to frames where frameCount % interval == 0, so with 300 only every 300th
   * frame logs unless debugLog is set.
   */
  public int interval = 300;
  public long frameCount = 0;
  public boolean preserveEGLContextOnPause = false;




  /**
   * The logTag is tag + "@" + hashCode, e.g. tag "v" and hash 123 give "v@123"; requestRender
   * starts true so a frame is drawn once a surface exists.
   */
  @SuppressLint("NewThread")
  public GLRenderThread(GlRendererCallback renderer, EglRenderHelper eglHelper, String tag) {
    super("AVSDK#PlayerVideoRender");
    this.logTag = StringHelper.joinTwo(tag, "@").append(hashCode()).toString();
    lock = new ReentrantLock(true);
    this.condition = lock.newCondition();
    this.width = 0;
    this.height = 0;
    this.requestRender = true;
    this.notifiedRenderPending = false;
    this.glRenderer = renderer;
    this.eglHelper = eglHelper;
  }

  /**
   * Marks the view surface gone and cancels the pending frame, then blocks until the loop sets
   * waitingForViewSurface (after destroying its surfaces), the thread stops running or exits, or a
   * positive waitTimeout expires.
   */
  @Override
  public void onPause() {
    try {
      lock.lock();
      Logger.i("GLBaseThread", "[" + logTag + "]surfaceDestroyed tid=" + getId());
      this.haveViewSurface = false;
      requestRender = false;
      this.condition.signalAll();
      while (this.running && !this.exited && !this.waitingForViewSurface) {
        try {
          if (waitTimeout > 0) {
            if (this.condition.await((long) waitTimeout, TimeUnit.MILLISECONDS))
              continue;
            Logger.e("GLBaseThread", "[" + logTag + "]surfaceDestroyed await timeout");
            break;
          } else {
            this.condition.await();
          }
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      Logger.i("GLBaseThread", "[" + logTag + "]surfaceDestroyed return");
    } catch (Throwable e) {
      Logger.e("GLBaseThread", "[" + logTag + "]surfaceDestroyed error");
    } finally {
      lock.unlock();
      // Cleared in finally so it is reset even if the wait failed or threw.
      surfaceCreating.set(false);
    }
  }

  @Override
  public void setPaused(boolean pause) {
    this.paused.set(pause);
  }

  /**
   * Compares the referents, not the references, so re-attaching the same holder in a new
   * WeakReference does not release it.
   */
  @Override
  public void attachView(WeakReference<NativeSurface> surfaceWR) {

    final boolean isSameSurface =
        this.viewHolderWR != null && (this.viewHolderWR.get() == surfaceWR.get());
    // release the previous surface when a different one is attached
    if (this.viewHolderWR != null && (!isSameSurface)) {
      NativeSurface surfaceHolder = this.viewHolderWR.get();
      if (surfaceHolder != null) {
        surfaceHolder.release();
      }
    }
    this.viewHolderWR = surfaceWR;
    // The helper gets the same reference, so later surface creation uses the newly attached
    // holder.
    this.eglHelper.viewRef = this.viewHolderWR;
  }

  @Override
  public void detachView() {

    // With a positive timeout the lock is only tried for that long; on timeout the frame request
    // is dropped rather than blocking the caller.
    if (waitTimeout > 0) {
      try {
        if (!lock.tryLock((long) waitTimeout, TimeUnit.MILLISECONDS)) {
          Logger.e("GLBaseThread", "[" + logTag + "]requestRender tryLock timeout");
          return;
        }
        try {
          if (debugLog || frameCount % interval == 0) {
            Logger.i("GLBaseThread", "[" + logTag + "]requestRender tid=" + getId());
          }
          requestRender = true;
          this.condition.signalAll();
        } finally {
          lock.unlock();
        }
      } catch (InterruptedException throwable) {
        Logger.e("GLBaseThread", "[" + logTag + "]requestRender tryLock throw InterruptedException");
      }
      return;

    }

    try {
      lock.lock();
      if (debugLog || frameCount % interval == 0) {
        Logger.i("GLBaseThread", "[" + logTag + "]requestRender tid=" + getId());
      }
      // Sets requestRender and wakes the loop, asking for one more frame without waiting for it.
      requestRender = true;
      this.condition.signalAll();
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void queueEvent(Runnable event) {
    try {
      lock.lock();
      Logger.i("GLBaseThread", "[" + logTag + "]setRenderNotify tid=" + getId());
      notifiedRenderPending = true;
      this.notifyRendering = event;
      this.condition.signalAll();
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void setSurfaceSize(int width, int height) {

    try {
      lock.lock();
      Logger.i("GLBaseThread", "[" + logTag + "]onWindowResize tid = " + getId() + " " + width + " | " + height);
      this.width = width;
      this.height = height;
      this.sizeChanged = true;
      requestRender = true;
      notifiedRender = false;
      failed = false;

      // the render thread itself must not wait for its own notification
      if (Thread.currentThread() != this) {
        this.condition.signalAll();
        while (this.running && !this.exited && this.requestRender && !this.notifiedRender && !this.failed) {
          try {
            if (waitTimeout > 0) {
              if (this.condition.await((long) waitTimeout, TimeUnit.MILLISECONDS))
                continue;
              Logger.e("GLBaseThread", "[" + logTag + "]onWindowResize await timeout");
              break;
            } else {
              this.condition.await();
            }
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
        }
        Logger.i("GLBaseThread", "[" + logTag + "]onWindowResize return");
      }

    } catch (Throwable e) {
      Logger.e("GLBaseThread", "[" + logTag + "]onWindowResize error");
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
    Logger.i("GLBaseThread", "[" + this.logTag + "]finalize");
  }

  @Override
  public void run() {
    Logger.i("GLBaseThread", "[" + logTag + "]starting tid=" + this.getId());
    try {
      renderLoop();
    } catch (Throwable e) {
      Logger.w("GLBaseThread", "[" + logTag + "]" + Log.getStackTraceString(e));
    } finally {
      try {
        lock.lock();
        Logger.i("GLBaseThread", "[" + logTag + "]exiting tid=" + this.getId());
        this.exited = true;

        this.condition.signalAll();
      } finally {
        lock.unlock();
      }
    }

  }

  @Override
  public GlRendererCallback getRenderer() {
    // With a positive timeout the renderer is read without the lock so the caller never blocks;
    // otherwise it is read under the lock.
    if (waitTimeout > 0) {
      return glRenderer;
    }
    try {
      lock.lock();
      return glRenderer;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void onResume() {
    try {
      lock.lock();
      Logger.i("GLBaseThread", "[" + logTag + "]requestExitAndWait tid=" + getId());
      this.exitRequested = true;
      this.condition.signalAll();

      while (this.running && !this.exited) {
        try {
          if (waitTimeout > 0) {
            if (this.condition.await((long) waitTimeout, TimeUnit.MILLISECONDS))
              continue;
            Logger.e("GLBaseThread", "[" + logTag + "]requestExitAndWait await timeout");
            break;
          } else {
            this.condition.await();
          }
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }

      Logger.i("GLBaseThread", "[" + logTag + "]requestExitAndWait return");
    } catch (Throwable e) {
      Logger.e("GLBaseThread", "[" + logTag + "]requestExitAndWait error");
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void requestRender() {
    try {
      surfaceCreating.set(true);
      lock.lock();
      Logger.i("GLBaseThread", "[" + logTag + "]surfaceCreated tid=" + getId());
      this.haveViewSurface = true;
      requestRender = true;
      finishedCreatingEglSurface = false;
      failed = false;

      this.condition.signalAll();
      while (this.running && !this.exited && this.waitingForViewSurface && !this.finishedCreatingEglSurface && !this.failed) {
        try {
          if (waitTimeout > 0) {
            if (this.condition.await((long) waitTimeout, TimeUnit.MILLISECONDS))
              continue;
            Logger.e("GLBaseThread", "[" + logTag + "]surfaceCreated await timeout");
            break;
          } else {
            this.condition.await();
          }
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }

      Logger.i("GLBaseThread", "[" + logTag + "]surfaceCreated return");
    } catch (Throwable e) {
      Logger.e("GLBaseThread", "[" + logTag + "]surfaceCreated error");
    } finally {
      lock.unlock();
    }
  }

  /**
   * Each outer pass holds the lock while the inner loop either takes one event, returns on exit,
   * or updates surfaces until canDraw; the lock is then released to run the event or the renderer
   * callbacks.
   */
  public final void renderLoop() throws InterruptedException {
    GL10 gl = null;
    // Set when the frame being drawn had a notification pending; after a successful draw it
    // becomes doRenderNotification.
    boolean createEGLContext = false;
    boolean lostEGLContext = false;
    // Local copy that shadows the field: the field carries the request, this carries the copied w
    // and h to the unlocked callback step.
    boolean sizeChanged = false;
    boolean doRenderNotification = false;
    // True when the frame is drawn to a view surface; only then are buffers swapped.
    boolean askedToReleaseEGLContext = false;
    int w = 0;
    int h = 0;
    Runnable event = null;

    try {
      // Reset at start so a run begins with no context, no surface and no pending notification.
      this.requestRender = true;
      this.haveEglContext = false;
      this.haveViewEglSurface = false;
      this.haveDummySurface = false;
      this.notifiedRenderPending = false;
      this.running = true;
      this.failed = false;
      this.surfaceCreatedCalled = false;

      while (true) {
        try {
          this.lock.lock();
          while (true) {
            if (!this.exitRequested) {
              // Queued events take priority over drawing and over all surface bookkeeping.
              if (!this.eventQueue.isEmpty()) {
                event = this.eventQueue.remove(0);
                break;
              }

              if (!this.haveEglContext) {
                // On failure failed is set and waiters woken, but the loop keeps going and retries
                // on the next pass since haveEglContext stays false.
                try {
                  eglHelper.createEglContext();
                  this.haveEglContext = true;

                  gl = (GL10)eglHelper.createGL();
                } catch (Exception e) {
                  Logger.e("GLBaseThread", "[" + logTag + "]createEGLContext Exception = " + e.toString());
                  this.failed = true;
                }
                this.condition.signalAll();
              }
              // Set after a swap reported a lost context: both surface and context are torn down
              // and the pass restarts, which recreates the context.
              if (lostEGLContext) {
                destroySurface();

                finishEglContext();

                lostEGLContext = false;
                this.failed = true;
                this.condition.signalAll();
                continue;
              }

              // Surfaces are destroyed only on the first pass that notices the loss; the flag
              // keeps later passes from repeating it.
              if (!this.haveViewSurface) {
                if (!this.waitingForViewSurface) {

                  Logger.i("GLBaseThread", "[" + logTag + "]noticed view surface lost tid=" + getId());
                  this.waitingForViewSurface = true;
                  destroySurface();
                  this.condition.signalAll();
                }
              }

              if (this.haveViewSurface) {
                if (this.waitingForViewSurface) {

                  Logger.i("GLBaseThread", "[" + logTag + "]noticed view surface acquired tid=" + getId());
                  this.waitingForViewSurface = false;
                  this.condition.signalAll();
                }
              }

              // Size is copied into locals under the lock, and a notification is marked pending so
              // the caller of setSurfaceSize is answered after the resized frame.
              if (this.sizeChanged) {

                this.sizeChanged = false;
                w = this.width;
                h = this.height;

                // Destroying here makes the next step create a fresh view or dummy surface.
                if (this.paused.get() && preserveEGLContextOnPause) {
                  destroySurface();
                }

                notifiedRenderPending = true;
                sizeChanged = true;
              }

              // A view surface is preferred; createSurface itself falls back to a dummy surface
              // when creation fails.
              if (this.haveViewSurface) {
                if (!this.haveViewEglSurface) {
                  this.createSurface();
                  this.finishedCreatingEglSurface = true;
                  this.condition.signalAll();
                }
              } else if (!this.haveDummySurface) {
                this.createDummySurface();
              }


              // With no surface of either kind, failed is set so blocked callers return, and
              // canDraw below stays false.
              if (!this.haveViewEglSurface && !this.haveDummySurface) {

                Logger.e("GLBaseThread", "[" + logTag + "]createEGLSurface failed tid=" + getId());
                this.failed = true;
                this.condition.signalAll();
              }


              // Handles the frame drawn in the previous outer pass, running the stored runnable
              // while still holding the lock.
              if (doRenderNotification) {
                Logger.i("GLBaseThread", "[" + logTag + "]doRenderNotification tid=" + getId());
                this.notifiedRenderPending = false;
                this.notifiedRender = true;
                if (notifyRendering != null) {
                  notifyRendering.run();
                  notifyRendering = null;
                }
                doRenderNotification = false;
                this.condition.signalAll();
              }

              if (this.canDraw()) {
                // Clearing requestRender here means one request yields exactly one frame.
                this.requestRender = false;
                this.condition.signalAll();
                if (this.notifiedRenderPending) {
                  createEGLContext = true;
                }
                if (this.haveViewEglSurface) {
                  askedToReleaseEGLContext = true;
                }
                break;
              }

              if (debugLog || frameCount % interval == 0) {
                Logger.i("GLBaseThread", "[" + logTag + "]waiting tid=" + getId()
                    + "\nmHaveEglContext: " + haveEglContext
                    + "\nmHaveViewSurface: " + haveViewSurface
                    + "\nmHaveViewEGLSurface: " + haveViewEglSurface
                    + "\nmWaitingForViewSurface: " + waitingForViewSurface
                    + "\nmFinishedCreatingEglSurface: " + finishedCreatingEglSurface
                    + "\nmHaveDummyEGLSurface: " + haveDummySurface
                    + "\nmPaused: " + false
                    + "\nmWidth: " + width
                    + "\nmHeight: " + height
                    + "\nmRequestRender: " + requestRender);
              }

              // Waits with no timeout; any signalAll from a caller restarts the checks above.
              this.condition.await();
            } else {
              return;
            }
          }
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        } finally {
          this.lock.unlock();
        }


        // An event consumes the whole pass; no drawing happens until the next pass.
        if (event != null) {
          event.run();
          event = null;
          continue;
        }
        // Runs once per loop run and only once the context is ready; the flag is set before the
        // call, so a throwing onSurfaceCreated is not retried.
        if (!surfaceCreatedCalled) {
          try {
            if (eglHelper.isContextReady()) {
              surfaceCreatedCalled = true;
              glRenderer.onSurfaceCreated(gl, eglHelper.eglConfig);
            }
          } catch (Exception e) {
            Logger.e("GLBaseThread", "[" + logTag + "]onSurfaceCreated failed " + e.toString());
          }
        }
        // The local flag is cleared even when the context is not ready, so that resize is not
        // passed to onSurfaceChanged later.
        if (sizeChanged) {

          Logger.i("GLBaseThread", "[" + logTag + "]onSurfaceChanged(" + w + ", " + h + ")");
          try {
            if (eglHelper.isContextReady()) {
              glRenderer.onSurfaceChanged(gl, w, h);
            }

          } catch (Exception e) {
            Logger.e("GLBaseThread", "[" + logTag + "]onSurfaceChanged failed " + e.toString());
          }
          sizeChanged = false;

        }

        try {
          if (!eglHelper.isContextReady()) {
            continue;
          }
          if (debugLog || frameCount % interval == 0) {
            Logger.w("GLBaseThread", "[" + logTag + "]onDrawFrame tid=" + getId());
          }
          glRenderer.onDrawFrame(gl);
          // Drives the log throttling by interval.
          frameCount++;

          // only a view surface gets its buffers swapped
          if (askedToReleaseEGLContext) {
            try {
              // A lost context is handled on the next locked pass; any other error destroys the
              // surface so the loop creates a new one.
              int swapError = eglHelper.swap();
              switch (swapError) {
                case EGL10.EGL_SUCCESS:
                  break;
                case EGL11.EGL_CONTEXT_LOST:
                  lostEGLContext = true;
                  Logger.e("GLBaseThread", "[" + logTag + "]egl context lost tid=" + getId());
                  break;
                default:
                  // log the failure and drop the current surface
                  EglRenderHelper.logEglError("eglSwapBuffers", swapError);
                  try {
                    // Surface flags are shared with callers, so they are cleared under the lock.
                    lock.lock();
                    destroySurface();
                    this.condition.signalAll();
                  } finally {
                    lock.unlock();
                  }
                  break;
              }
            } finally {
              askedToReleaseEGLContext = false;
            }
          }
        } catch (Exception e) {
          Logger.i("GLBaseThread", "[" + logTag + "]onDrawFrame failed " + e.toString());
          // Skips the promotion below, so a pending notification waits for the next frame that
          // draws without an exception.
          continue;
        }

        if (createEGLContext) {
          createEGLContext = false;
          doRenderNotification = true;
        }
      }
    } finally {
      // Runs on exit or on any throw, so the surface and context are released under the lock
      // before run marks the thread exited.
      try {
        lock.lock();
        Logger.i("GLBaseThread", "[" + logTag + "] quit.");
        destroySurface();
        finishEglContext();
      } finally {
        lock.unlock();
      }
    }
  }

  /**
   * The caller must hold the lock because signalAll is called here; the helper is only finished
   * when a context exists.
   */
  public final void finishEglContext() {
    if (haveEglContext) {

      eglHelper.finish();
      haveEglContext = false;
      this.condition.signalAll();
    }
  }

  /**
   * Clears both surface flags whatever the helper did, and does not signal; callers signal when
   * needed.
   */
  public final void destroySurface() {
    eglHelper.destroySurface();
    haveViewEglSurface = false;
    haveDummySurface = false;
  }

  /**
   * Drawing needs a context, some surface and an outstanding request; all three are flags, so this
   * is cheap to check on every pass.
   */
  public final boolean canDraw() {
    return this.haveEglContext && (this.haveViewEglSurface || this.haveDummySurface) && this.requestRender;
  }

  /**
   * Always clears haveViewEglSurface, so at most one surface flag is true after this call.
   */
  public final void createDummySurface() {

    boolean didCreate = eglHelper.createDummySurface();
    if (didCreate) {
      this.haveDummySurface = true;
    } else {
      this.haveDummySurface = false;
    }
    this.haveViewEglSurface = false;
  }

  /**
   * On failure, falls back to a dummy surface so rendering can continue without the view.
   */
  public final void createSurface() {
    boolean didCreate = eglHelper.createSurface();
    if (didCreate) {
      this.haveViewEglSurface = true;
      this.haveDummySurface = false;
    } else {
      createDummySurface();
    }
  }
}
