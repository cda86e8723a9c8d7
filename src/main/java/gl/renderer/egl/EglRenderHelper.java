/*
 * Drives EGL for OpenGL ES 2 rendering on the default display. createEglContext initializes the
 * display, picks a config and creates a context, sharing objects with a context given to the
 * constructor when there is one. Then createSurface binds a window surface over the attached
 * NativeSurface, or createDummySurface binds a 1x1 pbuffer; both first destroy any previous
 * surface, and checkReady makes them throw until the context step has run. swap presents the bound
 * surface and returns an EGL status, while finish destroys the context and terminates the display.
 * All handles sit in public fields shared by these methods.
 */
package gl.renderer.egl;

import android.opengl.EGL14;
import com.valdanor.core.log.Logger;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * EGL helper
 * -
 * ->Config
 * ->context
 * ->surface
 * ->swap
 */
public class EglRenderHelper {
    /**
     * Weak link to the view whose native window createSurface wraps; when it is null or cleared,
     * createSurface makes no window surface and returns false.
     */
    public WeakReference<NativeSurface> viewRef;
    /**
     * Set by createEglContext and the surface methods; checkReady requires egl, display, config
     * and context before any surface is made, and finish sets context and display back to null.
     */
    public EGL10 egl;
    public EGLDisplay eglDisplay;
    public EGLConfig eglConfig;
    public EGLContext eglContext;
    public EGLSurface eglSurface;
    /**
     * Both constructors overwrite this with the given tag plus this object's hash code, so each
     * helper's log lines can be told apart.
     */
    public String logTag = "" + hashCode();
    /**
     * EGL_NO_CONTEXT makes the new context stand alone; the two-argument constructor replaces it
     * so textures and buffers are shared with that context.
     */
    public EGLContext sharedContext = EGL10.EGL_NO_CONTEXT;
    /**
     * Requests exactly 8 bits per color channel and at least 16 depth bits; createEglContext casts
     * it to BaseConfigChooser and ComponentSizeChooser, so any replacement must extend
     * ComponentSizeChooser.
     */
    public final ConfigChooser configChooser = new DefaultConfigChooser(true);
    public final ContextFactory contextFactory = new EglContextFactory();
    public final WindowSurfaceFactory windowSurfaceFactory = new EglWindowSurfaceFactory();

    public EglRenderHelper(String tag) {
        this.logTag = tag + "@" + this.hashCode();
    }

    /**
     * Shared by the warning and the throwing paths, so the log text and the exception text match.
     */
    public static String buildErrorMessage(String function, int error) {
        return function + " failed:   + EGLLogWrapper.getErrorString(" + error + ")";
    }

    /**
     * Only logs at warning level and returns; callers such as makeCurrent then report failure
     * through their own return value.
     */
    public static void logEglError(String function, int error) {
        Logger.w("EglRenderHelper", "[]" + buildErrorMessage(function, error));
    }

    /**
     * Logs the calling thread's id with the message, then always throws an unchecked
     * RuntimeException carrying the same message.
     */
    public static void throwEglException(String function, int error) {
        String message = buildErrorMessage(function, error);
        Logger.e("EglRenderHelper", "[]throwEglException tid=" + Thread.currentThread().getId() + " " + message);
        throw new RuntimeException(message);
    }

    public void createEglContext() {
        Logger.w("EglRenderHelper", "[" + logTag + "]createEGLContext tid=" + Thread.currentThread().getId());
        // Must run before createSurface or createDummySurface, whose checkReady call throws until
        // egl, display, config and context are all set here.
        this.egl = (EGL10) EGLContext.getEGL();
        this.eglDisplay = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (this.eglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        // eglInitialize writes the major and minor version here; the values are not read
        // afterwards.
        int[] version = new int[2];
        if (!this.egl.eglInitialize(this.eglDisplay, version)) {
            throw new RuntimeException("eglInitialize failed");
        }

        // choose the config
        BaseConfigChooser baseChooser = (BaseConfigChooser) this.configChooser;
        int[] numConfig = new int[1];
        // The first call passes a null array and size 0 only to learn how many configs match
        // configSpec; the second call fills an array of exactly that size.
        if (!this.egl.eglChooseConfig(this.eglDisplay, baseChooser.configSpec, null, 0, numConfig)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }
        int numConfigs = numConfig[0];
        // Zero matches is reported as IllegalArgumentException rather than through an EGL error
        // code.
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[numConfigs];
        if (!this.egl.eglChooseConfig(this.eglDisplay, baseChooser.configSpec, configs, numConfigs, numConfig)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        // This cast holds only because configChooser is a DefaultConfigChooser; a chooser outside
        // ComponentSizeChooser would fail here with ClassCastException.
        ComponentSizeChooser sizeChooser = (ComponentSizeChooser) baseChooser;
        // The one-slot buffer is overwritten by every attribute query, so each value is read right
        // after its own call, and a failed query counts as 0.
        int[] valueBuffer = sizeChooser.valueBuffer;
        EGLConfig config = null;
        for (int i = 0; i < numConfigs; i++) {
            EGLConfig candidate = configs[i];
            // depth and stencil size
            int d = this.egl.eglGetConfigAttrib(this.eglDisplay, candidate, EGL10.EGL_DEPTH_SIZE, valueBuffer) ? valueBuffer[0] : 0;
            int s = this.egl.eglGetConfigAttrib(this.eglDisplay, candidate, EGL10.EGL_STENCIL_SIZE, valueBuffer) ? valueBuffer[0] : 0;
            // Depth and stencil are minimums while the color sizes below must match exactly: with
            // the default 8/8/8/8/16/0 request, a config with depth 24, stencil 8 and RGBA 8888 is
            // taken, but one with RGB 565 or alpha 0 is skipped.
            if (d >= sizeChooser.depthSize && s >= sizeChooser.stencilSize) {
                // red, green, blue and alpha size
                int r = this.egl.eglGetConfigAttrib(this.eglDisplay, candidate, EGL10.EGL_RED_SIZE, valueBuffer) ? valueBuffer[0] : 0;
                int g = this.egl.eglGetConfigAttrib(this.eglDisplay, candidate, EGL10.EGL_GREEN_SIZE, valueBuffer) ? valueBuffer[0] : 0;
                int b = this.egl.eglGetConfigAttrib(this.eglDisplay, candidate, EGL10.EGL_BLUE_SIZE, valueBuffer) ? valueBuffer[0] : 0;
                int a = this.egl.eglGetConfigAttrib(this.eglDisplay, candidate, EGL10.EGL_ALPHA_SIZE, valueBuffer) ? valueBuffer[0] : 0;
                if (r == sizeChooser.redSize && g == sizeChooser.greenSize && b == sizeChooser.blueSize
                        && a == sizeChooser.alphaSize) {
                    config = candidate;
                    // The first match in the order EGL returned wins.
                    break;
                }
            }
        }
        // Reached when configs exist but none has exactly the requested color sizes; eglConfig is
        // then left unchanged.
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        this.eglConfig = config;

        // EGL_CONTEXT_CLIENT_VERSION 2
        this.eglContext = this.egl.eglCreateContext(this.eglDisplay, config, this.sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        // A null or EGL_NO_CONTEXT result is cleared to null so createGL and checkReady see no
        // context, then the pending EGL error code becomes a RuntimeException.
        if (this.eglContext == null || this.eglContext == EGL10.EGL_NO_CONTEXT) {
            this.eglContext = null;
            throwEglException("createContext", this.egl.eglGetError());
        }
        Logger.w("EglRenderHelper", "[" + logTag + "]createEGLContext " + this.eglContext + " tid="
                + Thread.currentThread().getId());
        // A new context starts with no surface bound; a surface method must run before drawing or
        // swap.
        this.eglSurface = null;
    }

    public GL createGL() {
        Logger.w("EglRenderHelper", "[" + logTag + "]createGL()  tid=" + Thread.currentThread().getId());
        // Null before createEglContext or after finish; otherwise the GL of this helper's context,
        // whatever is current on the thread.
        if (this.eglContext != null) {
            return this.eglContext.getGL();
        }
        return null;
    }

    public final void destroySurface() {
        // Skips when nothing is bound; unbinding first with no surface and no context keeps the
        // surface from being current while it is destroyed.
        if (this.eglSurface != null && this.eglSurface != EGL10.EGL_NO_SURFACE) {
            this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.egl.eglDestroySurface(this.eglDisplay, this.eglSurface);
            // Cleared so a repeated call does nothing.
            this.eglSurface = null;
        }
    }

    /**
     * Makes a window surface on the view's native window current; false when there is no window or
     * EGL refuses it (the caller then falls back to createDummySurface).
     */
    public boolean createSurface() {
        Logger.w("EglRenderHelper", "[" + logTag + "]createSurface()  tid=" + Thread.currentThread().getId());
        checkReady();
        // The previous surface is unbound and destroyed first, so on failure the helper has no
        // current surface at all.
        destroySurface();
        NativeSurface view = this.viewRef != null ? this.viewRef.get() : null;
        EGLSurface surface = null;
        if (view != null) {
            // An IllegalArgumentException from EGL is logged and leaves surface null, so
            // makeCurrent reports false instead of the exception reaching the caller.
            try {
                surface = this.egl.eglCreateWindowSurface(this.eglDisplay, this.eglConfig, view.getNativeWindow(), null);
            } catch (IllegalArgumentException e) {
                Logger.e("EglRenderHelper", "[" + logTag + "]eglCreateWindowSurface " + e);
            }
        }
        return makeCurrent(surface);
    }

    /**
     * Makes a 1x1 pbuffer surface current, so GL calls have a target while there is no view surface.
     */
    public boolean createDummySurface() {
        Logger.w("EglRenderHelper", "[" + logTag + "]createDummySurface()  tid=" + Thread.currentThread().getId());
        checkReady();
        destroySurface();
        // Uses the config chosen in createEglContext, so the pbuffer has the same color and depth
        // layout a window surface would.
        EGLSurface surface = this.egl.eglCreatePbufferSurface(this.eglDisplay, this.eglConfig,
                new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
        return makeCurrent(surface);
    }

    /**
     * Throws a RuntimeException naming the first missing handle, so surface methods cannot run
     * before createEglContext or after finish has nulled the context.
     */
    private void checkReady() {
        if (this.egl == null) {
            throw new RuntimeException("egl not initialized");
        }
        if (this.eglDisplay == null) {
            throw new RuntimeException("eglDisplay not initialized");
        }
        if (this.eglConfig == null) {
            throw new RuntimeException("mEglConfig not initialized");
        }
        if (this.eglContext == null) {
            throw new RuntimeException("mEglContext not initialized");
        }
    }

    private boolean makeCurrent(EGLSurface surface) {
        // Stored before any check, so a failed surface leaves eglSurface null or EGL_NO_SURFACE,
        // which destroySurface then skips.
        this.eglSurface = surface;
        if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
            // eglGetError also resets the pending error; only a bad native window is logged, and
            // every other cause just returns false.
            if (this.egl.eglGetError() == EGL10.EGL_BAD_NATIVE_WINDOW) {
                Logger.e("EglRenderHelper", "[" + logTag + "]createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
            }
            return false;
        }
        // Binds the same surface for drawing and reading to this helper's context on the calling
        // thread.
        if (!this.egl.eglMakeCurrent(this.eglDisplay, surface, surface, this.eglContext)) {
            logEglError("eglMakeCurrent", this.egl.eglGetError());
            return false;
        }
        return true;
    }

    /**
     * Destroys the context and lets go of the display; createEglContext starts again from scratch.
     */
    public void finish() {
        Logger.w("EglRenderHelper", "[" + logTag + "]finish()  tid=" + Thread.currentThread().getId());
        // Each handle is released only when set and then nulled, so a second finish call makes no
        // EGL calls.
        if (this.eglContext != null) {
            this.egl.eglDestroyContext(this.eglDisplay, this.eglContext);
            this.eglContext = null;
        }
        if (this.eglDisplay != null) {
            this.egl.eglTerminate(this.eglDisplay);
            this.eglDisplay = null;
        }
    }

    public boolean isContextReady() {
        // Returns false without any EGL query when createEglContext has never run.
        if (this.egl == null) {
            return false;
        }
        // These read what is current on the calling thread, not this helper's fields, so another
        // helper's context made current here also counts as ready.
        EGLContext currentContext = this.egl.eglGetCurrentContext();
        EGLDisplay currentDisplay = this.egl.eglGetCurrentDisplay();
        EGLSurface currentDrawSurface = this.egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
        EGLSurface currentReadSurface = this.egl.eglGetCurrentSurface(EGL10.EGL_READ);
        boolean hasContext = currentContext != null && currentContext != EGL10.EGL_NO_CONTEXT;
        boolean hasGl = hasContext && currentContext.getGL() != null;
        boolean isDisplayReady = currentDisplay != null && currentDisplay != EGL10.EGL_NO_DISPLAY;
        boolean isDrawSurfaceReady = currentDrawSurface != null && currentDrawSurface != EGL10.EGL_NO_SURFACE;
        boolean isReadSurfaceReady = currentReadSurface != null && currentReadSurface != EGL10.EGL_NO_SURFACE;
        // All five checks must hold; a context bound with no surface, as after destroySurface,
        // gives false and an error log line.
        boolean ready = hasContext && hasGl && isDisplayReady && isDrawSurfaceReady && isReadSurfaceReady;
        if (!ready) {
            Logger.e("EglRenderHelper", "[" + logTag + "]Context Not Ready");
        }
        return ready;
    }

    public int swap() {
        // EGL_SUCCESS when eglSwapBuffers succeeds, otherwise the error code EGL reports right
        // after the failed swap.
        return !this.egl.eglSwapBuffers(this.eglDisplay, this.eglSurface) ? this.egl.eglGetError() : EGL10.EGL_SUCCESS;
    }

    public EglRenderHelper(EGLContext targetToShare, String tag) {
        this.logTag = tag + "@" + this.hashCode();
        Logger.i("EglRenderHelper", "[" + this.logTag + "]EglRenderHelper() " + targetToShare);
        // createEglContext passes this to eglCreateContext, so objects created in the new context
        // are shared with it.
        this.sharedContext = targetToShare;
    }

    public class DefaultConfigChooser extends ComponentSizeChooser {
        public DefaultConfigChooser(boolean withDepthBuffer) {
            // RGBA is fixed at 8 bits each and stencil at 0; depth is 16 when requested, else 0,
            // which any config meets as a minimum.
            super(8, 8, 8, 8, withDepthBuffer ? 16 : 0, 0);
        }
    }

    public class ComponentSizeChooser extends BaseConfigChooser {
        /**
         * Scratch slot that createEglContext reuses for each eglGetConfigAttrib result.
         */
        public int[] valueBuffer = new int[1];
        /**
         * These six sizes mirror configSpec so createEglContext can re-check candidates: color
         * fields exactly, depth and stencil as minimums.
         */
        public int redSize;
        public int greenSize;
        public int blueSize;
        public int alphaSize;
        public int depthSize;
        public int stencilSize;

        public ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
            super(new int[]{EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_NONE});
            this.redSize = redSize;
            this.greenSize = greenSize;
            this.blueSize = blueSize;
            this.alphaSize = alphaSize;
            this.depthSize = depthSize;
            this.stencilSize = stencilSize;
        }
    }

    /**
     * An inner, non-static class, so instances need an enclosing EglRenderHelper, which the
     * configChooser field initializer supplies.
     */
    public abstract class BaseConfigChooser implements ConfigChooser {
        public int[] configSpec;

        public BaseConfigChooser(int[] spec) {
            // Expects spec to end with EGL_NONE: the 13-entry spec from ComponentSizeChooser gives
            // 15 entries, the 12 attribute slots copied, then slots 12 to 14 holding
            // EGL_RENDERABLE_TYPE, the ES 2 bit and EGL_NONE.
            int length = spec.length;
            int[] fullSpec = new int[length + 2];
            System.arraycopy(spec, 0, fullSpec, 0, length - 1);
            // replace the trailing EGL_NONE with EGL_RENDERABLE_TYPE = OpenGL ES 2, then terminate again
            fullSpec[length - 1] = EGL10.EGL_RENDERABLE_TYPE;
            fullSpec[length] = EGL14.EGL_OPENGL_ES2_BIT;
            fullSpec[length + 1] = EGL10.EGL_NONE;
            this.configSpec = fullSpec;
        }
    }

    public static class EglWindowSurfaceFactory implements WindowSurfaceFactory {
        public EglWindowSurfaceFactory() {
        }
    }

    public class EglContextFactory implements ContextFactory {
        public EglContextFactory() {
        }
    }

    /**
     * Declares no methods; createEglContext reaches the chooser's data by casting to concrete
     * types instead.
     */
    public interface ConfigChooser {
    }

    public interface WindowSurfaceFactory {
    }

    public interface ContextFactory {
    }
}
