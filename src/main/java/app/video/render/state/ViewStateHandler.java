/*
 * Keeps surface-created and first-frame-decoded state for one view and turns it into flags on the
 * attached GlVideoRenderer, waking it with notifyFrameAvailable. First-frame reporting runs
 * setNeedRenderNotify, then FirstFrameSwapTask, then FirstFrameDisplayTask, then ViewListener.
 * snapshot blocks the caller on a latch released by SnapshotCallback. Every renderer-facing method
 * silently does nothing until attachRenderThread has stored a renderer.
 */
package app.video.render.state;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.render.view.GLRenderSurfaceView;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import media.player.render.BitmapCallback;
import media.player.render.gl.GlRenderer;
import media.player.render.gl.GlVideoRenderer;
import media.player.render.gl.RenderCallback;
import media.player.render.gl.SurfaceUpdateTask;
import app.texture.RenderRequest;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ViewStateHandler implements ViewStateMarker {

    /**
     * Identity hash used as the log tag, also read by both first-frame tasks.
     */
    public String tag = hashCode() + "";
    /**
     * Replaced on each snapshot; a count of 1 means a snapshot is still waiting.
     */
    public CountDownLatch snapshotLatch;

    /**
     * Read once when the class loads, defaulting to false; used only in setFirstFrameDecoded.
     */
    public static final boolean needSurfaceViewOpt = InnerPlayerGreyUtil.isAB("ab_need_surface_view_opt_0652", false);

    /**
     * Per-instance flag, default false. It lets a decoded first frame be reported before the
     * surface exists.
     */
    public boolean changeDisplayTime = InnerPlayerGreyUtil.isABWithMemCache("ab_change_video_display_time_0626", false);

    public AtomicBoolean surfaceCreated = new AtomicBoolean();

    public AtomicBoolean firstFrameDecoded = new AtomicBoolean();

    /**
     * Set by attachRenderThread; setFirstFrameDecoded checks whether it points at a
     * GLRenderSurfaceView.
     */
    @Nullable
    public WeakReference<RenderTarget> viewRef;

    /**
     * Compared with the renderer's viewSize by syncDisplayParams to decide whether to push an
     * update.
     */
    public RenderRequest displayParams = new RenderRequest();

    @Nullable
    public RenderCallback renderer = null;

    @Nullable
    private SnapshotCallback pendingSnapshotCallback;

    public ViewStateHandler() {
        surfaceCreated.set(false);
        firstFrameDecoded.set(false);
        listener = null;
    }


    /**
     * Held weakly, so callers must keep their listener referenced themselves.
     */
    public WeakReference<ViewListener> listener;

    public ViewListener getListener() {
        return listener == null ? null : listener.get();
    }

    /**
     * The renderer holds the callback weakly, so the caller must keep it alive until a frame
     * arrives. A rotation of exactly 1 turns mirroring on; any other value turns it off.
     */
    public void setRenderTarget(BitmapCallback bitmapCallback, int rotation) {
        final RenderCallback glRenderer = renderer;
        if (glRenderer != null) {
            final GlRenderer renderer = glRenderer.getRenderer();
            if (renderer != null) {
                GlVideoRenderer videoRenderer = (GlVideoRenderer) renderer;
                videoRenderer.bitmapListener = new WeakReference<>(bitmapCallback);
                videoRenderer.mirrored = rotation == 1;
                videoRenderer.fboReadRequested.set(true);
                videoRenderer.notifyFrameAvailable();
            }
        }
    }

    /**
     * Ignores a null thread and re-attaching the same one. The target must be a View, or the cast
     * below throws.
     */
    public void attachRenderThread(RenderCallback thread, WeakReference<RenderTarget> viewWeakReference) {
        if (thread == null || this.renderer == thread) {
            PlayerLogger.i("ViewStateHandler", tag, "attachGLThread thread == null");
            return;
        }
        View view = (View) viewWeakReference.get();
        if (view == null) {
            PlayerLogger.i("ViewStateHandler", tag, "attachGLThread view == null");
            return;
        }
        PlayerLogger.i("ViewStateHandler", tag, "attachGLThread@" + thread);
        renderer = thread;
        renderer.bindSurfaceProvider(viewWeakReference);
        viewRef = viewWeakReference;
        if (surfaceCreated.get()) {
            PlayerLogger.i("ViewStateHandler", tag, "GLThread invoke surfaceCreated in attachGLThread");
            // view已经创建完毕，所以需要手动调用
            setNeedRenderNotify(view, true);
            renderer.onRelease();
            // Before layout the view reports 0×0, so the size passed here can be zero.
            renderer.setSize(view.getWidth(), view.getHeight());
            ViewListener vListener = getListener();
            if (vListener != null) {
                vListener.onViewAttached(view);
            }
        }
    }

    /**
     * Requests a texture release; compareAndSet only moves the flag from false to true, so
     * repeated calls leave it set. The first-frame bitmap is dropped only when videoReady is set,
     * and the cover bitmap only when RELEASESNAPOPT is on.
     */
    public void cleanDisplay() {
        final RenderCallback glRenderer = renderer;
        if (glRenderer != null && glRenderer.getRenderer() != null) {
            final GlVideoRenderer videoRenderer = (GlVideoRenderer) this.renderer.getRenderer();
            PlayerLogger.i("GLVideoRenderer", videoRenderer.logTag, "notify cleanDisplay: " + videoRenderer.videoReady);
            videoRenderer.textureReleaseRequested.compareAndSet(false, true);
            if (videoRenderer.videoReady) {
                videoRenderer.firstFrameBitmap = null;
                videoRenderer.drawInProgress.compareAndSet(true, false);
            }
            if (InnerPlayerGreyUtil.RELEASESNAPOPT) {
                videoRenderer.coverBitmap = null;
            }
            videoRenderer.notifyFrameAvailable();
        }
    }

    /**
     * Only a false→true change schedules a first-frame report. With changeDisplayTime on, and
     * either needSurfaceViewOpt off or the view a GLRenderSurfaceView, it is scheduled even before
     * the surface exists. Otherwise it needs surfaceCreated. Example: changeDisplayTime off,
     * surfaceCreated false, decoded false→true: nothing is posted here.
     */
    public void setFirstFrameDecoded(View view, boolean decoded) {
        boolean preValue = this.firstFrameDecoded.getAndSet(decoded);
        PlayerLogger.i("ViewStateHandler", tag, "setFirstFrameDecoded " + decoded + " preValue = " + preValue + " mViewSurfaceCreated " + surfaceCreated.get());
        if (changeDisplayTime && (!needSurfaceViewOpt || (viewRef != null && viewRef.get() instanceof GLRenderSurfaceView))) {
            if (!preValue && decoded) {
                setNeedRenderNotify(view, true);
            }
        } else if (!preValue && decoded) { //不卡display，如果surface已经创建，需要手动调用
            if (surfaceCreated.get()) {
                setNeedRenderNotify(view, true);
            }
        }

        RenderCallback playerRenderer = this.renderer;
        if (playerRenderer != null && playerRenderer.getRenderer() != null) {
            final GlVideoRenderer videoRenderer = (GlVideoRenderer) this.renderer.getRenderer();
            // needsDraw mirrors the decoded flag. On false→true the renderer is woken for a fast
            // draw. On true→false it is woken once more, but only if videoReady is set.
            boolean preState = videoRenderer.needsDraw.getAndSet(decoded);
            PlayerLogger.i("GLVideoRenderer", videoRenderer.logTag, "notifyFirstFrameDecoded = " + preState + " -> " + decoded);
            if (!preState && decoded) {
                PlayerLogger.i("GLVideoRenderer", videoRenderer.logTag, "notify fast render");
                if (videoRenderer.videoReady) {
                    videoRenderer.firstFrameBitmap = null;
                    videoRenderer.drawInProgress.compareAndSet(true, false);
                }
                videoRenderer.notifyFrameAvailable();
            } else if (preState && !decoded && videoRenderer.videoReady) {
                videoRenderer.notifyFrameAvailable();
            }
            // Clearing decoded also clears sourceReady, so the next FirstFrameSwapTask must set it
            // again.
            if (!decoded) {
                //重置ready状态
                videoRenderer.sourceReady.set(false);
            }
        }
    }

    /**
     * Acts only when the argument is true, a first frame is decoded and a renderer is attached;
     * false cancels nothing. Each qualifying call posts a new task, so the listener can be told
     * more than once.
     */
    public void setNeedRenderNotify(View view, boolean needRenderNotify) {
        PlayerLogger.i("ViewStateHandler", tag, "setNeedRenderNotify " + needRenderNotify + " mFirstFrameDecoded = " + firstFrameDecoded.get());
        if (needRenderNotify && firstFrameDecoded.get()) {
            RenderCallback thread = this.renderer;
            if (thread != null) {
                thread.postTask(new FirstFrameSwapTask(this, view));
            }
        }
    }

    /**
     * Blocks the caller for up to 250 ms. Returns null if another snapshot is waiting, no renderer
     * is attached, the wait times out before a frame arrives, or an exception occurs.
     */
    public Bitmap snapshot() {
        if (snapshotLatch != null && snapshotLatch.getCount() == 1) {
            return null;
        }

        RenderCallback thread = this.renderer;
        if (thread == null) {
            return null;
        }

        GlRenderer renderer = thread.getRenderer();
        if (renderer == null) {
            return null;
        }

        snapshotLatch = new CountDownLatch(1);

        try {
            final Bitmap[] snapshotRef = new Bitmap[1];
            GlVideoRenderer videoRenderer = (GlVideoRenderer) renderer;
            // The renderer holds the callback weakly, so it is kept here until the wait ends.
            SnapshotCallback callback = new SnapshotCallback(this, snapshotRef);
            pendingSnapshotCallback = callback;
            videoRenderer.bitmapListener = new WeakReference<>(callback);
            videoRenderer.mirrored = false;
            videoRenderer.fboReadRequested.set(true);
            videoRenderer.notifyFrameAvailable();
            // On timeout the latch is counted down here, so its count drops to zero and later
            // snapshots are not refused.
            if (!snapshotLatch.await(250, TimeUnit.MILLISECONDS)) {
                snapshotLatch.countDown();
            }
            pendingSnapshotCallback = null;
            return snapshotRef[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pushes displayParams to the renderer only when they differ from its viewSize. Storing the
     * new value before posting makes repeated calls with equal params do nothing. Posting is
     * skipped when the renderer has no handler.
     */
    public final void syncDisplayParams() {
        final RenderCallback glRenderer = renderer;
        if (glRenderer != null) {
            final GlRenderer renderer = glRenderer.getRenderer();
            if (renderer != null) {
                RenderRequest params = displayParams;
                GlVideoRenderer videoRenderer = (GlVideoRenderer) renderer;
                if (params != null && !params.equals(videoRenderer.viewSize)) {
                    RenderRequest copy = videoRenderer.viewSize = new RenderRequest(params);
                    Handler handler = videoRenderer.renderHandler;
                    if (handler != null) {
                        handler.post(new SurfaceUpdateTask(videoRenderer, copy));
                    }
                }
            }
        }
    }

}
