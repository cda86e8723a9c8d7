/*
 * Adds first-frame tracking and frame capture on top of the EGL view-state handler, working
 * through the VideoRenderer found on glThread. A false-to-true change of the decoded flag can call
 * onSurfaceReady, which queues FirstFrameSwapTask on the GL thread; that task later posts the
 * listener notification to the main thread. captureFirstFrame blocks its caller for up to 250 ms
 * on a latch filled by BitmapCaptureCallback. requestFrameCallback and applyRenderState forward to
 * the renderer without waiting.
 */
package app.player.render.view;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.renderv2.view.GLRenderSurfaceViewV2;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.player.render.gl.VideoRenderer;
import gl.renderer.egl.GlRendererCallback;
import media.player.render.BitmapCallback;
import app.texture.RenderRequest;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ViewStateHandler extends gl.renderer.egl.ViewStateHandler {
    public static final boolean enableSurfaceViewOpt = InnerPlayerGreyUtil.isAB("ab_need_surface_view_opt_0652", false);

    public boolean changeDisplayTimeEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_change_video_display_time_0626", false);
    public RenderRequest renderState;
    public AtomicBoolean firstFrameDecoded;

    @Nullable
    public WeakReference<FirstFrameDisplayListener> listener;

    // 截图等待使用的 CountDownLatch
    @Nullable
    public CountDownLatch firstFrameLatch;

    public ViewStateHandler() {
        this.firstFrameDecoded = new AtomicBoolean();
        this.renderState = new RenderRequest();
        this.firstFrameDecoded.set(false);
        this.listener = null;
    }

    @Override
    public void onSurfaceReady(@NonNull View view, boolean isAvailable) {
        PlayerLogger.i("ViewStateHandlerV2", logTag,"setNeedRenderNotify " + isAvailable + " mFirstFrameDecoded = " + firstFrameDecoded.get());

        // All three conditions must hold, so a surface that becomes ready before decoding queues
        // nothing here; setFirstFrameDecoded covers that case by calling this method itself.
        if (isAvailable && this.firstFrameDecoded.get() && glThread != null) {
            glThread.queueEvent(new FirstFrameSwapTask(this, view));
        }
    }

    /**
     * Returns null when there is no GL thread or its renderer is not a VideoRenderer, and every
     * caller checks for null.
     */
    public final VideoRenderer getRenderer() {
        VideoRenderer videoRenderer = null;
        if (this.glThread != null) {
            GlRendererCallback r = glThread.getRenderer();
            if (r instanceof VideoRenderer) {
                videoRenderer = (VideoRenderer)r;
            }
        }

        return videoRenderer;
    }

    public Bitmap captureFirstFrame() {
        CountDownLatch previousLatch = firstFrameLatch;
        // A latch still at count 1 means an earlier capture is waiting, so an overlapping call
        // returns null instead of replacing that capture's callback.
        if (previousLatch != null && previousLatch.getCount() == 1) {
            return null;
        }

        if (glThread == null) {
            return null;
        }

        VideoRenderer renderer = getRenderer();
        if (renderer == null) {
            return null;
        }

        // 创建 CountDownLatch，用于同步等待
        CountDownLatch latch = new CountDownLatch(1);
        firstFrameLatch = latch;

        try {
            Bitmap[] bitmapHolder = new Bitmap[1];
            // 设置 Bitmap 回调，同步捕获截图
            renderer.setFrameCallback(new BitmapCaptureCallback(bitmapHolder, latch), false);
            renderer.requestRender();   // 请求渲染一帧

            // 等待截图完成，超时 250ms
            latch.await(250, TimeUnit.MILLISECONDS);

            return bitmapHolder[0];
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Counting down in finally drops the latch to 0 on every exit, so the guard at the top
            // lets the next capture through.
            latch.countDown();
        }

        return null;
    }

    public void requestFrameCallback(BitmapCallback bitmapCallback, int type) {
        if (glThread != null) {
            VideoRenderer videoRenderer = getRenderer();
            if (videoRenderer != null) {
                // A type of 1 maps to true; any other value passes false.
                videoRenderer.setFrameCallback(bitmapCallback, type == 1);
                videoRenderer.requestRender();
            }
        }
    }

    public void setFirstFrameDecoded(View view, boolean firstFrameDecoded) {
        boolean originFirstFrameDecoded = this.firstFrameDecoded.getAndSet(firstFrameDecoded);
        PlayerLogger.i("ViewStateHandlerV2", logTag, "setFirstFrameDecoded " + firstFrameDecoded + " preValue = " + originFirstFrameDecoded + " mViewSurfaceCreated " + surfaceCreated.get());

        // 首次解码完成后刷新视图：检查是否需要触发 onSurfaceReady
        if (changeDisplayTimeEnabled && ((enableSurfaceViewOpt && (viewRef != null && viewRef.get() instanceof GLRenderSurfaceViewV2)) || !enableSurfaceViewOpt)
                || surfaceCreated.get()) {

            // Only a false-to-true change triggers the call, so setting true twice queues one swap
            // task from this path.
            if (!originFirstFrameDecoded && firstFrameDecoded) {
                onSurfaceReady(view, true);

            }
        }

        VideoRenderer videoRenderer = getRenderer();
        if (videoRenderer != null) {
            videoRenderer.setFirstFrameDecoded(firstFrameDecoded);
        }
    }

    public final void applyRenderState() {
        VideoRenderer videoRenderer = getRenderer();
        if (videoRenderer != null) {
            videoRenderer.setRenderState(this.renderState);
        }
    }
}
