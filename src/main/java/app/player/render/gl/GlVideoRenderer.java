/*
 * Plays decoded video through an external GL texture and draws either that video or a still bitmap
 * (a cover, or a captured first frame) onto the GL surface. The GL callbacks (onSurfaceCreated,
 * onDrawFrame) own every GL object: they create the texture that backs a SurfaceTexture and its
 * Surface, then post MSG_UPDATE_SURFACE to a separate handler thread, which hands that Surface to
 * the SurfaceCallback and routes frame-available events back. Player-side calls (start, stop,
 * setFirstFrameDecoded, requestRender) only set atomic flags and call notifyCallback; onDrawFrame
 * consumes those flags on its next pass. surfaceLock guards surface and surfaceTexture, and
 * renderLock guards drawing and teardown of the handler thread. onSurfaceCreated must run before
 * any frame can be shown, and after release() no posted task runs.
 */
package app.player.render.gl;

import android.content.Context;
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

import gl.renderer.egl.GlThread;
import app.shell.AppService;
import app.shell.AppShell;
import app.shell.ExpConfigShell;
import app.shell.FlowControlShell;
import app.shell.NumberService;
import app.shell.NumberShell;
import media.player.render.BitmapCallback;
import media.player.render.BundleCallback;
import media.player.render.gl.GlErrorCallback;
import media.player.render.gl.filter.CoverRenderer;
import media.player.render.gl.filter.FrameRenderer;
import app.texture.GlTextureUtil;
import media.player.render.gl.mesh.MeshBuffers;
import app.texture.RenderRequest;
import app.video.render.gl.SurfaceCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlVideoRenderer implements VideoRenderer {

    /**
     * Created in the constructor; if thread creation returns null, both stay null, so every posted
     * task (sizes, mode, zoom, state) is dropped and MSG_UPDATE_SURFACE is never sent. release()
     * nulls both.
     */
    @Nullable
    public HandlerThread renderThread;
    @Nullable
    public Handler renderHandler;

    /**
     * Used when the experiment value is absent or no NumberService is available.
     */
    private static final float DEFAULT_VIDEO_LANDSCAPE_THRESHOLD = 1.33f;
    public final float landscapeThreshold;
    /**
     * The only message `what` that RenderMessageCallback acts on; any other message is consumed
     * and ignored.
     */
    private static final int MSG_UPDATE_SURFACE = 1001;

    public String logTag = "" + hashCode();

    @Nullable
    public SurfaceTexture surfaceTexture;
    @Nullable
    public Surface surface;

    /**
     * Id of the external texture behind surfaceTexture; 0 means none exists, and only positive
     * values are treated as live.
     */
    public int textureId;

    /**
     * Set on renderThread by frameAvailableListener and cleared by getAndSet in onDrawFrame, so
     * several frames arriving between two draws collapse into a single updateTexImage call.
     */
    public AtomicBoolean frameAvailable = new AtomicBoolean(false);
    public AtomicBoolean firstFrameDecoded = new AtomicBoolean(false); // 是否已经解码出首帧
    public AtomicBoolean firstFrameDisplayed = new AtomicBoolean(false); // 是否已经把首帧渲染到屏幕上
    /**
     * Set by start(); onDrawFrame then deletes the video texture and surface without recreating
     * them.
     */
    public AtomicBoolean cleanDisplayPending = new AtomicBoolean(false); // 请求清屏
    /**
     * Set by requestRender(); consumed by createBitmapFromFbo, which only runs once a frame has
     * been decoded into a valid texture, so the request waits until then.
     */
    public AtomicBoolean fboRequested = new AtomicBoolean(false); // fbo回调标志
    /**
     * Set by stop(); onDrawFrame then rebuilds the texture, SurfaceTexture and Surface and
     * announces the new Surface.
     */
    public AtomicBoolean surfaceUpdatePending = new AtomicBoolean(false); // 请求是否更新surface标志
    /**
     * Blocks repeated first-frame captures; it is reset only by start() or by a new first decode
     * while renderFstFrameWhenStop is on.
     */
    public AtomicBoolean frameRendering = new AtomicBoolean(false); // 首帧标志,是否已在抓首帧


    /**
     * Volatile because it is written by player calls and read on the GL thread. When
     * RELEASESNAPOPT is on, a non-null value selects the cover texture over the first-frame
     * texture, and start() clears it.
     */
    @Nullable
    public volatile Bitmap coverBitmap;
    /**
     * Returned by getSnapshot; cleared by start() and by a new first decode whenever
     * renderFstFrameWhenStop is set, so a stale image is not returned.
     */
    @Nullable
    public volatile Bitmap firstFrameBitmap;


    /**
     * Written by setVisible; gates both first-frame capture and getSnapshot.
     */
    public volatile boolean renderFstFrameWhenStop = false;
    /**
     * Consulted only when RELEASESNAPOPT is off: true picks the cover texture, and false means a
     * first-frame capture is still needed.
     */
    public volatile boolean renderFrameAvailable = false;

    /**
     * Listeners are held weakly, so each use calls get() and skips the call when the referent has
     * been collected.
     */
    @Nullable
    public WeakReference<SurfaceCallback> surfaceCallbackRef;

    @Nullable
    public WeakReference<BitmapCallback> fboCallbackRef;

    @Nullable
    public WeakReference<BundleCallback> textureListenerRef;
    @Nullable
    public WeakReference<GlErrorCallback> glErrorCallbackRef;

    @Nullable
    public WeakReference<GlThread> playerCallbackRef;

    /**
     * transformMatrix is filled from SurfaceTexture.getTransformMatrix and reset to identity
     * whenever the video texture is deleted. mvpMatrix is flipped once in the constructor and used
     * only for cover drawing.
     */
    public float[] transformMatrix = new float[16];
    public float[] mvpMatrix = new float[16];

    /**
     * Both locks are fair. onSurfaceCreated nests surfaceLock inside renderLock, and no other path
     * here nests them, so any new nesting should keep renderLock first to avoid deadlock.
     */
    public final ReentrantLock renderLock = new ReentrantLock(true);
    public final ReentrantLock surfaceLock = new ReentrantLock(true);


    public boolean zoomEnabled;
    /**
     * Passed to every createSnapshot call; setFrameCallback sets it.
     */
    public boolean flipFbo = false;


    // video
    public RenderRequest renderSize;
    /**
     * Shares the GL context: onSurfaceCreated initialises it, and renderFrame calls its render
     * before each on-screen draw.
     */
    public app.sellarix.VideoRenderer videoSuperResolver;

    public FrameRenderer textureRenderer;
    public CoverRenderer oesRenderer;
    public MeshBuffers videoVertexBuffers; // 加载视频纹理的顶点
    public MeshBuffers coverVertexBuffers; // 加载Bitmap纹理的顶点

    // cover
    @Nullable
    public Pair<Bitmap, Integer> boundTexture; // 封面texture，配对封面和对应的id

    // record
    public boolean glErrorReported;
    /**
     * Timing counters in microseconds, updated only on renderFrame's on-screen path and reset by
     * getStats.
     */
    public long totalRenderDur = 0;
    public long renderFrameCount = 0;
    public long maxRenderDur = 0;

    /**
     * When set, onSurfaceCreated also logs the collected GL strings.
     */
    public boolean logGlInfo = FlowControlShell.getInstance()
            .isFlowControl("ab_enable_gl_thread_log", false);
    /**
     * Starts true when AppShell already returns a non-empty "gl_renderer" value, which skips GL
     * info collection in onSurfaceCreated.
     */
    public boolean glInfoReported = !TextUtils.isEmpty(AppShell.getInstance()
            .getStringValue("gl_renderer", ""));

    /**
     * Reads the landscape threshold first: the experiment string defaults to "1.33", NumberService
     * parses it with 1.33 as the fallback argument, and a missing service is reported and leaves
     * 1.33. GL objects are not created here because no context exists yet; onSurfaceCreated
     * creates them.
     */
    public GlVideoRenderer(String tag, Object playerRef) {
        logTag = tag + "@" + hashCode();
        PlayerLogger.i("GLVideoRendererV2",logTag,"init");
        float defaultThreshold = DEFAULT_VIDEO_LANDSCAPE_THRESHOLD;
        NumberShell numberShell = NumberShell.getInstance();
        String exp = ExpConfigShell.getInstance()
                .getExpString("player_base.video_landscape_threshold", String.valueOf(defaultThreshold));
        numberShell.ensureService();
        NumberService numberService = numberShell.service;
        float threshold = defaultThreshold;
        if (numberService != null) {
            threshold = numberService.getFloat(exp, defaultThreshold);
        } else {
            numberShell.reportMissingImpl();
        }

        this.landscapeThreshold = threshold;
        this.zoomEnabled = false;
        glErrorReported = false;
        // Routes errors found while creating textures through reportGlError, so they share its
        // report-once rule.
        glErrorListener = new GlErrorCallback() {
            @Override
            public void onGlError(int error) {
                reportGlError(error);
            }
        };

        renderSize = new RenderRequest();

        videoVertexBuffers = new MeshBuffers();
        coverVertexBuffers = new MeshBuffers();
        Matrix.setIdentityM(transformMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        // Only the cover path uses this flipped matrix; video frames use the SurfaceTexture
        // transform instead.
        MeshBuffers.flipMatrix(mvpMatrix);

        oesRenderer = new CoverRenderer();
        textureRenderer = new FrameRenderer();
        videoSuperResolver = new app.sellarix.VideoRenderer(playerRef);

        // The thread's looper runs RenderMessageCallback and all posted tasks, and it is also the
        // thread on which frame-available events arrive.
        renderThread = ThreadPoolDelegate.Holder.INSTANCE.createHandlerThread(SubThreadBiz.Rdnotify);
        if (renderThread != null) {
            HandlerBuilder builder = HandlerBuilder.createWithLooper(ThreadBiz.AVSDK, renderThread.getLooper());
            builder.callback = new RenderMessageCallback();
            renderHandler = builder.buildHandler("GLVideoRenderer#GLVideoRenderer");
        }
    }


    /**
     * Runs on renderThread. It registers frameAvailableListener with renderHandler so
     * onFrameAvailable fires on that thread, then passes the current Surface to the
     * SurfaceCallback. Holding surfaceLock stops onDrawFrame or release from releasing the surface
     * during the handoff.
     */
    public class RenderMessageCallback implements Handler.Callback{

        @Override
        public boolean handleMessage(@NonNull Message message) {
                if (message.what != MSG_UPDATE_SURFACE) {
                    return true;
                }
                try {
                    surfaceLock.lock();
                    if (surfaceTexture != null) {
                        surfaceTexture.setOnFrameAvailableListener(frameAvailableListener, renderHandler);
                        PlayerLogger.i("GLVideoRendererV2",logTag,"setOnFrameAvailableListener .");
                    }

                    if (surface != null && surfaceCallbackRef != null) {
                        SurfaceCallback callback = surfaceCallbackRef.get();
                        if (callback != null) {
                            PlayerLogger.i("GLVideoRendererV2",logTag,"notify callback surface = " + surface);
                            callback.onSurfaceAvailable(surface);
                        }
                    }
                } catch (Throwable tr) {
                    PlayerLogger.w("GLVideoRendererV2",logTag, Log.getStackTraceString(tr));
                } finally {
                    surfaceLock.unlock();
                }

                return true;
        }
    }


    /**
     * Marks a frame pending and wakes the GL thread; the frame itself is latched later by
     * onDrawFrame, because updateTexImage must run where the texture's context is current.
     */
    public SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
            frameAvailable.set(true);
            notifyCallback();
        }
    };

    /**
     * The only way this class asks for another draw; it does nothing when playerCallbackRef is
     * unset or its GlThread has been collected.
     */
    public final void notifyCallback(){
        if (playerCallbackRef!=null){
            GlThread callback = playerCallbackRef.get();
            if (callback!=null){
                callback.requestRender();
            }
        }
    }

    @Override
    public void setFirstFrameDecoded(boolean success) {
        boolean previous = firstFrameDecoded.getAndSet(success);
        PlayerLogger.i("GLVideoRendererV2",logTag,"notifyFirstFrameDecoded = "+previous+ " -> "+success);
        if (!previous && success) { // 第一帧解码成功则通知快速渲染
            PlayerLogger.i("GLVideoRendererV2",logTag,"notify fast render");
            if(renderFstFrameWhenStop){
                firstFrameBitmap = null;
                frameRendering.compareAndSet(true,false);// 复位抓首帧flag
            }
            notifyCallback();
        }else if (previous && !success && renderFstFrameWhenStop) {
           notifyCallback();
        }

        if (!success) {
            firstFrameDisplayed.set(false);
        }
    }

    @Override
    public void init(@Nullable Context context, @Nullable String path, @Nullable String configJson) {
        videoSuperResolver.setBusinessInfo(context, path, configJson);
    }


    public final GlErrorCallback glErrorListener;

    /**
     * Does nothing unless REPORT_GL_ERROR is on; GL_NO_ERROR (0) is ignored. The first real error
     * is delivered on the main thread, and glErrorReported then suppresses later ones until
     * release() clears it. The flag is set even when the listener was already collected, so that
     * error is dropped rather than held for later.
     */
    public final void reportGlError(final int glError) {
        if (InnerPlayerGreyUtil.REPORT_GL_ERROR) {
            if (glErrorCallbackRef != null && glError != GLES20.GL_NO_ERROR && !glErrorReported) {
                final GlErrorCallback callback = glErrorCallbackRef.get();
                if (callback != null) {
                    ThreadPoolDelegate.Holder.INSTANCE.executor.postToMain(ThreadBiz.AVSDK, "GLVideoRenderer#glErrorCallback", new Runnable() {
                        @Override
                        public void run() {
                            callback.onGlError(glError);
                        }
                    });
                }
                glErrorReported = true;
            }
        }
    }

    /**
     * 按旋转方向判断视频高宽比是否落在横屏阈值的对应一侧。
     *
     * @return 是否是小长宽比视频
     */
    public final boolean isSmallAspect() {
        // videoAspect is height over width. With orientation 0 or 2, 1920x1080 gives 0.5625 ≤
        // 1.33, so true; 1080x1920 gives 1.78, so false. Orientations 1 and 3 reverse the
        // comparison. A zero width yields Infinity or NaN, and both 0 and 2 then return false.
        if (renderSize != null) {
            int orientation = MeshBuffers.getOrientation(renderSize.rotation);
            float videoAspect = renderSize.videoHeight / (renderSize.videoWidth + 0.0f);
            if (orientation == 0 || orientation == 2) {
                return videoAspect <= landscapeThreshold;
            } else {
                return videoAspect >= landscapeThreshold;
            }
        } else {
            return false;
        }
    }

    /**
     * Sends only the bitmap's dimensions to renderThread as a SetSizeTask; a null bitmap or a
     * missing handler does nothing.
     */
    public final void postBitmapSize(Bitmap frameBitmap) {
        if (frameBitmap == null) {
            return;
        }
        int bitmapWidth = frameBitmap.getWidth();
        int bitmapHeight = frameBitmap.getHeight();
        if (renderHandler != null) {
            renderHandler.post(new SetSizeTask(this, bitmapWidth, bitmapHeight));
        }
    }

    /**
     * Callers hold surfaceLock. The Surface is released before its SurfaceTexture, and both fields
     * are nulled, so repeated calls are harmless. The texture id is left for the caller to delete.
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
     * Picks which bitmap owns the single boundTexture slot. With RELEASESNAPOPT on, a present
     * coverBitmap wins; otherwise renderFrameAvailable decides. Switching sources deletes the
     * previous texture, so this must run on the GL thread.
     */
    public final void updateCoverTexture() {
        if(InnerPlayerGreyUtil.RELEASESNAPOPT){
            if (coverBitmap != null) {
                updateCoverImageTexture();
            } else {
                updateFstFrameImageTexture();
            }
        }else{
            if (renderFrameAvailable) {
                updateCoverImageTexture();
            } else {
                updateFstFrameImageTexture();
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            PlayerLogger.i("GLVideoRendererV2",logTag,"onSurfaceCreated");
            // 搜集当前GlThread的信息
            if (!glInfoReported) {
                glInfoReported = true;

                String glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
                String glVendor = GLES20.glGetString(GLES20.GL_VENDOR);
                String glVersion = GLES20.glGetString(GLES20.GL_VERSION);
                String glExtensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);

                AppShell rendererShell = AppShell.getInstance();
                rendererShell.ensureService();
                AppService rendererService = rendererShell.service;
                if (rendererService != null) {
                    rendererService.setUserProperty("gl_renderer",glRenderer);
                } else {
                    rendererShell.reportMissingImpl();
                }
                AppShell vendorShell = AppShell.getInstance();
                vendorShell.ensureService();
                AppService vendorService = vendorShell.service;
                if (vendorService != null) {
                    vendorService.setUserProperty("gl_vendor",glVendor);
                } else {
                    vendorShell.reportMissingImpl();
                }
                AppShell versionShell = AppShell.getInstance();
                versionShell.ensureService();
                AppService versionService = versionShell.service;
                if (versionService != null) {
                    versionService.setUserProperty("gl_version",glVersion);
                } else {
                    versionShell.reportMissingImpl();
                }
                AppShell extensionsShell = AppShell.getInstance();
                extensionsShell.ensureService();
                AppService extensionsService = extensionsShell.service;
                if (extensionsService != null) {
                    extensionsService.setUserProperty("gl_extensions",glExtensions);
                } else {
                    extensionsShell.reportMissingImpl();
                }

                if (logGlInfo) {
                    PlayerLogger.i("GLVideoRendererV2",logTag,"glInfo %s | %s | %s | %s " + glRenderer + glVendor
                            + glVersion + glExtensions);
                }
            }


            try {
                renderLock.lock();
                oesRenderer.init();
                textureRenderer.init();
                videoSuperResolver.init();
                reportGlError(textureRenderer.glError);

                // The cover texture is made in the new context before the video texture, so
                // drawCoverImage can show it while the video texture is still missing.
                updateCoverTexture();

                textureId = GlTextureUtil.createTextureWithReport(glErrorListener);
                PlayerLogger.i("GLVideoRendererV2",logTag,"onSurfaceCreated mTextureID = " + textureId);

                try {
                    surfaceLock.lock();
                    // Drops the previous Surface and SurfaceTexture so the consumer only ever
                    // receives a Surface backed by this context's texture.
                    releaseSurface();
                    // On failure no Surface is created and no MSG_UPDATE_SURFACE is sent, so the
                    // consumer receives nothing until a later stop() rebuild succeeds.
                    if (textureId > 0) {
                        // 如果绑定id成功创建surfaceTexture和Surface
                        surfaceTexture = new SurfaceTexture(textureId);
                        surface = new Surface(surfaceTexture);

                        PlayerLogger.i("GLVideoRendererV2",logTag,"onSurfaceCreated mSurface = " + surface);
                        if (renderHandler != null) {
                            renderHandler.sendEmptyMessage(MSG_UPDATE_SURFACE);
                        }
                    } else {
                        PlayerLogger.e("GLVideoRendererV2",logTag,"onSurfaceCreated failed mTextureID = " + textureId);
                    }
                } finally {
                    surfaceLock.unlock();
                }
            } finally {
                renderLock.unlock();
            }
        } catch (Throwable error) {
            PlayerLogger.w("GLVideoRendererV2",logTag,Log.getStackTraceString(error));
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        PlayerLogger.i("GLVideoRendererV2",logTag,"onSurfaceChanged " + width + ":" + height);
        // Covers the whole surface; renderFrame and drawCoverImage later narrow it to renderSize's
        // view size.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        /**
         * 更新封面
         */
        updateCoverTexture();
        /**
         * 更新视频纹理（使用mTextureId）
         */
        try {
            surfaceLock.lock();
            // After a clean, textureId is 0 and no Surface exists, so the screen is cleared until
            // stop() or a new context builds another.
            if (cleanDisplayPending.getAndSet(false)) {
                if (textureId > 0) {
                    releaseSurface();

                    PlayerLogger.i("GLVideoRendererV2",logTag,"cleanDisplay deleteTexture = " + textureId);
                    GlTextureUtil.deleteTexture(textureId);
                    textureId = 0;
                    // 需要重设textureId等数据
                    Matrix.setIdentityM(transformMatrix, 0);
                }
            }

            // Always ends with a fresh texture when creation succeeds: for example, id 5 is
            // deleted, textureId becomes 0, a new id such as 6 is created, and a new
            // SurfaceTexture and Surface are built on it and announced.
            if (surfaceUpdatePending.getAndSet(false)) {
                PlayerLogger.i("GLVideoRendererV2",logTag,"do updateSurface");
                if (textureId > 0) {
                    releaseSurface();
                    PlayerLogger.i("GLVideoRendererV2",logTag,"updateSurface deleteTexture = " + textureId);
                    GlTextureUtil.deleteTexture(textureId);
                    textureId = 0;
                    Matrix.setIdentityM(transformMatrix, 0);
                }
                // This branch also covers the case where an earlier clean or a failed creation
                // left textureId at 0.
                if (textureId == 0) {
                    textureId = GlTextureUtil.createTextureWithReport(glErrorListener);
                    PlayerLogger.i("GLVideoRendererV2",logTag,"updateSurface createVideoTexture = " + textureId);
                }
                if (textureId > 0) {
                    surfaceTexture = new SurfaceTexture(textureId);
                    surface = new Surface(surfaceTexture);
                    PlayerLogger.i("GLVideoRendererV2",logTag,"updateSurface mSurface = " + surface);

                    if (renderHandler != null) {
                           renderHandler.sendEmptyMessage(MSG_UPDATE_SURFACE);
                    }
                } else {
                    PlayerLogger.e("GLVideoRendererV2",logTag,"updateSurface failed mTextureID =" + textureId);
                }
            }

            // When surfaceTexture is null the getAndSet is skipped, so a pending frame stays
            // flagged until a surface exists.
            if (surfaceTexture != null && frameAvailable.getAndSet(false)) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
            }
        } catch (Throwable tr) {
            PlayerLogger.w("GLVideoRendererV2",logTag,Log.getStackTraceString(tr));
        } finally {
            surfaceLock.unlock();
        }
        try {
            renderLock.lock();
            // The cover is drawn while no frame is decoded, or under a small-aspect video; in the
            // second case renderFrame skips its clear, so the cover stays visible around the
            // video.
            if (!firstFrameDecoded.get() || isSmallAspect()) {
                drawCoverImage();
            }

            // A deleted or zero texture id leads to a plain clear instead of video drawing.
            if (GlTextureUtil.isTexture(textureId)) {
                if (firstFrameDecoded.get()) {
                    // A first-frame capture is considered first, then the frame is drawn, then any
                    // pending FBO snapshot is taken from the same texture.
                    requestFrameCapture();
                    renderFrame();
                    createBitmapFromFbo();
                }
            } else {
                textureRenderer.clear();
            }
        } catch (Throwable tr) {
            PlayerLogger.w("GLVideoRendererV2",logTag,Log.getStackTraceString(tr));
        } finally {
            renderLock.unlock();
        }
    }

    @Override
    public void stop() {
        PlayerLogger.i("GLVideoRendererV2",logTag,"updateSurface");
        notifyCallback();
        this.surfaceUpdatePending.compareAndSet(false, true);
        notifyCallback();
    }

    @Override
    public void start() {
        PlayerLogger.i("GLVideoRendererV2",logTag,"notify cleanDisplay: " + renderFstFrameWhenStop);
        cleanDisplayPending.compareAndSet(false, true);
        if(renderFstFrameWhenStop){
            firstFrameBitmap = null;
            frameRendering.compareAndSet(true,false);// 复位抓首帧flag
        }

        if(InnerPlayerGreyUtil.RELEASESNAPOPT){
            coverBitmap = null;
        }
        notifyCallback();
    }

    @Override
    public void setRenderConfig(SurfaceCallback callback) {
        surfaceCallbackRef = new WeakReference<>(callback);
        if (surface != null && callback != null) {
            try {
                surfaceLock.lock();
                if (surface != null) {
                    PlayerLogger.i("GLVideoRendererV2",logTag,"notify hook callback surface = " + surface);
                    callback.onSurfaceAvailable(surface);
                }
            } catch (Throwable tr) {
                PlayerLogger.w("GLVideoRendererV2",logTag,Log.getStackTraceString(tr));
            } finally {
                surfaceLock.unlock();
            }
        }
    }


    @Override
    public void setMode(int renderHeightFromTop) {
        PlayerLogger.i("GLVideoRendererV2",logTag,"setRenderHeightFromTop = " + renderHeightFromTop);
        if (renderHandler != null) {
            renderHandler.post(new SetModeTask(this, renderHeightFromTop));
        }
    }

    @Override
    public void requestRender() {
        fboRequested.set(true);
        notifyCallback();
    }

    @Override
    public void setPaused(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    @Override
    public void enableZoom(boolean enable) {
        PlayerLogger.d("GLVideoRendererV2",logTag,"enableZoom:" + enable);
        if (renderHandler != null) {
            renderHandler.post(new RenderFlushTask(this, enable));
        }
    }

    @Override
    public void setZoomHeight(int topHeight, int bottomHeight) {
        PlayerLogger.d("GLVideoRendererV2",logTag,
                "setZoomHeight: topHeight = " + topHeight + ", bottomHeight = " + bottomHeight);
        if (renderHandler != null) {
            renderHandler.post(new SetSizeStateTask(this, topHeight, bottomHeight));
        }
    }

    @Override
    public void setCallback(BundleCallback textureListener) {
        PlayerLogger.i("GLVideoRendererV2",logTag,"setTextureListener: " + textureListener);
        this.textureListenerRef = new WeakReference<>(textureListener);
    }


    @Override
    public void setRenderState(RenderRequest renderState) {
        if (renderState == null || renderState.equals(this.renderSize)) {
            return;
        }
        RenderRequest copiedState = new RenderRequest(renderState);
        this.renderSize = copiedState;

        if (renderHandler != null) {
            renderHandler.post(new ApplyStateTask(this, copiedState));
        }
    }

    // 抓取首帧画面
    public final void requestFrameCapture() {
        // A capture is needed when no cover is available: with RELEASESNAPOPT that means
        // coverBitmap is null, and without it that renderFrameAvailable is false.
        boolean needFrameRendered = InnerPlayerGreyUtil.RELEASESNAPOPT? (coverBitmap==null):!renderFrameAvailable;
        // All four conditions must hold, and getAndSet(true) makes this the single capture until
        // start() or a new first decode resets frameRendering.
        if (this.renderFstFrameWhenStop && firstFrameDisplayed.get() && needFrameRendered && !frameRendering.getAndSet(true)) { // 限制只能抓一次
            GlTextureUtil.createSnapshot(videoVertexBuffers.texCoordBuffer, videoVertexBuffers.flipTexCoordBuffer, renderSize,
                    textureRenderer,textureId, transformMatrix, flipFbo,new FirstFrameCallback(this));
        }
    }

    /**
     * The request is consumed even when no live callback exists, so it is dropped rather than kept
     * for a later listener.
     */
    public void createBitmapFromFbo() {
        if (fboRequested.getAndSet(false)) {
            if (fboCallbackRef != null) {
                BitmapCallback callback = fboCallbackRef.get();
                if (callback != null) {
                    PlayerLogger.i("GLVideoRendererV2",logTag,"createBitmapFromFbo");
                    GlTextureUtil.createSnapshot(videoVertexBuffers.texCoordBuffer, videoVertexBuffers.flipTexCoordBuffer, renderSize,
                            textureRenderer, textureId, transformMatrix, flipFbo,callback);
                }
            }
        }
    }

    @Override
    public void setFrameCallback(BitmapCallback textureListener, boolean fboRequested) {
        this.fboCallbackRef = new WeakReference<>(textureListener);
        this.flipFbo = fboRequested;
    }

    /**
     * Compares bitmap instances, not content. Bound (A, 7) with coverBitmap B deletes texture 7
     * and creates a texture for B. The same instance keeps its texture, and a null or recycled
     * bitmap leaves the slot empty after unbinding.
     */
    public final void updateCoverImageTexture() {
        Bitmap bitmap = coverBitmap;
        // 若封面bitmap与当前绑定的bitmap实例不同，则解绑上次的bitmap
        if (boundTexture != null && boundTexture.first != bitmap) {
            PlayerLogger.i("GLVideoRendererV2",logTag,"updateCoverImageTexture unbind:" + boundTexture.first + "," + boundTexture.second);
            GlTextureUtil.deleteTexture(boundTexture.second);
            boundTexture = null;
        }
        // 若无封面，则第一次绑定，无需解绑
        if (boundTexture == null && bitmap != null && !bitmap.isRecycled()) {
            int newId = GlTextureUtil.createTexture(bitmap);
            boundTexture = new Pair<>(bitmap, newId);

            PlayerLogger.i("GLVideoRendererV2",logTag,"updateCoverImageTexture new:" + boundTexture.first + "," + boundTexture.second);
        }
    }


    /**
     * Same rule as updateCoverImageTexture, applied to firstFrameBitmap in the same boundTexture
     * slot, so switching between the two sources deletes and recreates the texture.
     */
    public final void updateFstFrameImageTexture() {
        Bitmap bitmap = firstFrameBitmap;
        // 若首帧bitmap与当前绑定的bitmap实例不同，则解绑上次的bitmap
        if (boundTexture != null && boundTexture.first != bitmap) {
            PlayerLogger.i("GLVideoRendererV2",logTag,"updateFstFrameImageTexture unbind:" + boundTexture.first + "," + boundTexture.second);
            GlTextureUtil.deleteTexture(boundTexture.second);
            boundTexture = null;
        }
        // 若无封面，则第一次绑定，无需解绑
        if (boundTexture == null && bitmap != null && !bitmap.isRecycled()) {
            int newId = GlTextureUtil.createTexture(bitmap);
            boundTexture = new Pair<>(bitmap, newId);
            PlayerLogger.i("GLVideoRendererV2",logTag,"updateFstFrameImageTexture new: " + boundTexture.first + ", " + boundTexture.second);
        }
    }

    /**
     * The screen is cleared unless the video is small-aspect and a cover is in use; in that case
     * the cover drawn just before stays behind the video.
     */
    public final void renderFrame() {
        boolean isNeedCover = InnerPlayerGreyUtil.RELEASESNAPOPT?(coverBitmap != null):renderFrameAvailable;
        if (!isSmallAspect() || !isNeedCover) {
            textureRenderer.clear();
        }

        // The listener path renders the frame into a texture sized to the video, passes that
        // texture's id and size in a Bundle, and returns without drawing on screen or updating the
        // timing counters.
        if (textureListenerRef != null) {
            BundleCallback textureListener = textureListenerRef.get();
            if (textureListener != null) {
                textureRenderer.setSize(renderSize.videoWidth, renderSize.videoHeight);
                int oesId = textureRenderer.drawToTexture(textureId, videoVertexBuffers.positionBuffer,
                        videoVertexBuffers.drawCount, transformMatrix);
                Bundle extras = new Bundle();
                extras.putInt("texture_id", oesId);
                extras.putInt("texture_width", renderSize.videoWidth);
                extras.putInt("texture_height", renderSize.videoHeight);
                textureListener.onBundle(extras);
                reportGlError(textureRenderer.glError);
                return;
            }
        }

        // The timed span covers both videoSuperResolver.render and the on-screen draw.
        long begin = System.nanoTime();
        videoSuperResolver.render(this.textureId, videoVertexBuffers.positionBuffer,
                videoVertexBuffers.texCoordBuffer, videoVertexBuffers.flipTexCoordBuffer,
                videoVertexBuffers.flipTexCoordBuffer, this.transformMatrix, renderSize.viewWidth, renderSize.viewHeight);

        GLES20.glViewport(0, 0, renderSize.viewWidth, renderSize.viewHeight);

        textureRenderer.drawFrame(textureId, videoVertexBuffers.texCoordBuffer, videoVertexBuffers.flipTexCoordBuffer, transformMatrix);
        reportGlError(textureRenderer.glError);
        long renderDur = System.nanoTime() - begin;
        // Nanoseconds become microseconds: 2,500,000 ns counts as 2500 µs.
        renderDur /= 1000;
        totalRenderDur += renderDur;
        renderFrameCount++;

        maxRenderDur = Math.max(renderDur, maxRenderDur);
    }




    /**
     * Skips drawing when no still image is bound or its id is not a texture in the current
     * context. The cover is drawn with the flipped mvpMatrix across the view size.
     */
    public final void drawCoverImage() {
        if (boundTexture == null || !GlTextureUtil.isTexture(boundTexture.second)) {
            return;

        }

        oesRenderer.clear();
        GLES20.glViewport(0, 0, renderSize.viewWidth, renderSize.viewHeight);
        oesRenderer.drawFrame(boundTexture.second, coverVertexBuffers.texCoordBuffer, coverVertexBuffers.flipTexCoordBuffer,
                mvpMatrix);
    }

    @Override
    public void setVisible(boolean isStartRender){
        PlayerLogger.i("GLVideoRendererV2",logTag,"setRenderFstFrameWhenStop = " + isStartRender);
        this.renderFstFrameWhenStop = isStartRender;
    }

    @Override
    public Bitmap getSnapshot() {
        if(!renderFstFrameWhenStop) return null;
        PlayerLogger.i("GLVideoRendererV2",logTag,"getFstFrame: " + firstFrameBitmap);
        return firstFrameBitmap;
    }


    @Override
    public void onFirstFrameSwap() {
        firstFrameDisplayed.set(true);
        PlayerLogger.i("GLVideoRendererV2",logTag,"notifyFirstFrameDisplayed");
    }

    @Override
    public void setListener(@NonNull GlErrorCallback listener) {
        this.glErrorCallbackRef = new WeakReference<>(listener);
    }

    @Override
    public void release() {
        PlayerLogger.i("GLVideoRendererV2",logTag,"releaseAll");
        glErrorReported = false;
        app.sellarix.VideoRenderer superResolver = this.videoSuperResolver;
        PlayerLogger.i(superResolver.tag, "release");
        InnerPlayerGreyUtil.enableSellaRix(superResolver.businessKey, superResolver.businessValue);
        try {
            surfaceLock.lock();
            releaseSurface();
        } catch (Throwable ex) {
             PlayerLogger.w("GLVideoRendererV2",logTag,Log.getStackTraceString(ex));
        } finally {
            surfaceLock.unlock();
        }

        try {
            renderLock.lock();
            if (renderHandler != null) {
                // Discards every queued task and any pending MSG_UPDATE_SURFACE before the looper
                // stops.
                renderHandler.removeCallbacksAndMessages(null);
                renderHandler = null;
            }
            if(renderThread!=null){
                renderThread.quit();
                renderThread = null;
            }
        } catch (Throwable ex) {
            PlayerLogger.w("GLVideoRendererV2",logTag,Log.getStackTraceString(ex));
        } finally {
            renderLock.unlock();
        }
    }

    @Override
    public Bundle getStats() {

        Bundle extras = new Bundle();
        float avgRenderDur = renderFrameCount > 0 ? (float) totalRenderDur / renderFrameCount : -1;
        extras.putFloat("max_frame_render_dur", (float) maxRenderDur);
        extras.putFloat("avg_frame_render_dur", avgRenderDur);
        totalRenderDur = 0;
        renderFrameCount = 0;
        maxRenderDur = 0;
        return extras;
    }

}
