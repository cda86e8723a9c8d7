/*
 * Sets up EGL through the javax EGL10 API: a default display, a config with exactly 8-bit red,
 * green, blue and alpha and at least 16 bits of depth, and an OpenGL ES 2 context shared with the
 * context given to the constructor. The constructor only stores settings, and createContext does
 * all EGL work; createGL returns null until that succeeds. Failures are logged and thrown as
 * RuntimeException or IllegalArgumentException. isContextReady inspects what is current on the
 * calling thread rather than these fields.
 */
package media.player.render.gl;

import android.opengl.EGL14;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

import app.util.StringHelper;
import app.video.render.state.RenderTarget;

/**
 * @Description EGL配置
 */
public class EglRenderHelper {
    private static final String TAG = "EglRenderHelper";

    /**
     * Starts as the identity hash in text. The constructor replaces it with the given name joined
     * to that hash, and each instance log line uses it.
     */
    public String tag = hashCode() + "";

    public EGLContext context;
    public EGL10 egl;
    public EGLDisplay display;
    public EGLConfig config;
    public EGLSurface surface;
    /**
     * Passed as the share context to eglCreateContext. The constructor overwrites this default
     * with its argument, and EGL_NO_CONTEXT means no sharing.
     */
    public EGLContext sharedContext = EGL10.EGL_NO_CONTEXT;
    public WeakReference<RenderTarget> viewRef;

    /**
     * The constructor always sets a WindowConfigChooser here. createContext casts it to
     * EglConfigChooserBase and EglConfigSpec to read the attribute list and the wanted sizes.
     */
    public final ConfigChooser configChooser;
    public final ContextFactory contextFactory;
    public final SurfaceFactory surfaceFactory;


    /**
     * Shared by logWarning and throwEglError so both report the operation name and the numeric EGL
     * error in one format.
     */
    public static String errorMessage(String s, int eglError) {
        return s + " failed:   + EGLLogWrapper.getErrorString(" + eglError + ")";
    }

    public static void logWarning(String s, int error) {
        PlayerLogger.w(TAG, "", errorMessage(s, error));
    }

    /**
     * Logs with the calling thread id, then always throws a RuntimeException with the same text,
     * so a call never returns normally.
     */
    public static void throwEglError(String msg, int error) {
        String errString = errorMessage(msg, error);
        PlayerLogger.e(TAG, "", StringHelper.builderFrom("throwEglException tid=").append(Thread.currentThread().getId()).append(" ").append(errString).toString());
        throw new RuntimeException(errString);
    }

    public EglRenderHelper(EGLContext sharedContext, final String name) {
        final String tagName = this.hashCode() + "";
        this.tag = StringHelper.joinTwo(name, "@").append(tagName).toString();
        // true sets a 16-bit depth minimum; false would set 0.
        configChooser = new WindowConfigChooser(true);
        contextFactory = new EglContextFactory();
        surfaceFactory = new EglSurfaceFactory();

        PlayerLogger.i(TAG, tag, "EglRenderHelper() " + sharedContext);
        this.sharedContext = sharedContext;
    }


    public interface ContextFactory {

    }

    public class EglContextFactory implements ContextFactory {


    }

    public interface SurfaceFactory {

    }

    public static class EglSurfaceFactory implements SurfaceFactory {

    }


    public interface ConfigChooser {

    }

    public abstract class EglConfigChooserBase implements ConfigChooser {

        public int[] attribs;

        /**
         * attribs must be non-empty and end with EGL_NONE, which is dropped and re-added last; an
         * empty array makes arraycopy throw.
         */
        public EglConfigChooserBase(int[] attribs) {
            // 在结尾的 EGL_NONE 之前追加 EGL_RENDERABLE_TYPE
            int[] extendedAttribs = new int[attribs.length + 2];
            // Example: the 13-int list from EglConfigSpec (six pairs plus EGL_NONE) becomes 15
            // ints. The 12 pair values sit at 0..11, EGL_RENDERABLE_TYPE at 12, EGL_OPENGL_ES2_BIT
            // at 13 and EGL_NONE at 14.
            System.arraycopy(attribs, 0, extendedAttribs, 0, attribs.length - 1);
            extendedAttribs[extendedAttribs.length - 3] = EGL10.EGL_RENDERABLE_TYPE;
            extendedAttribs[extendedAttribs.length - 2] = EGL14.EGL_OPENGL_ES2_BIT;
            extendedAttribs[extendedAttribs.length - 1] = EGL10.EGL_NONE;

            this.attribs = extendedAttribs;
        }

    }

    public class EglConfigSpec extends EglConfigChooserBase {
        /**
         * One-int out buffer that createContext reuses for every eglGetConfigAttrib read.
         */
        public int[] scratch = new int[1];
        public int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;

        /**
         * The sizes are kept because eglChooseConfig treats them only as lower bounds.
         * createContext then demands exact color sizes and at least the depth and stencil.
         */
        public EglConfigSpec(int r, int g, int b, int a, int depth, int stencil) {
            super(new int[]{
                    EGL10.EGL_RED_SIZE, r,
                    EGL10.EGL_GREEN_SIZE, g,
                    EGL10.EGL_BLUE_SIZE, b,
                    EGL10.EGL_ALPHA_SIZE, a,
                    EGL10.EGL_DEPTH_SIZE, depth,
                    EGL10.EGL_STENCIL_SIZE, stencil,
                    EGL10.EGL_NONE});
            redSize = r;
            greenSize = g;
            blueSize = b;
            alphaSize = a;
            depthSize = depth;
            stencilSize = stencil;
        }
    }

    public class WindowConfigChooser extends EglConfigSpec {
        public WindowConfigChooser(boolean hasDepth8_8_8_8) {
            super(8, 8, 8, 8, hasDepth8_8_8_8 ? 16 : 0, 0);
        }
    }

    public void createContext() {
        PlayerLogger.w(TAG, tag, StringHelper.builderFrom("createEGLContext tid=").append(Thread.currentThread().getId()).toString());

        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }

        // eglInitialize writes the major and minor numbers into version, and a false return throws
        // before any config query.
        int[] version = new int[2];
        if (!egl.eglInitialize(display, version)) {
            throw new RuntimeException("eglInitialize failed");
        }
        ConfigChooser configChooser = this.configChooser;
        EGL10 egl = this.egl;
        EGLDisplay display = this.display;
        EglConfigChooserBase base = (EglConfigChooserBase) configChooser;

        int[] num_config = new int[1];
        // This first pass sends a null array with size 0 to learn only how many configs match,
        // which sizes the array for the second pass.
        if (!egl.eglChooseConfig(display, base.attribs, null, 0, num_config)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        int numConfigs = num_config[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException(
                    "No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];
        if (!egl.eglChooseConfig(display, base.attribs, configs, numConfigs, num_config)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        EGLConfig config = null;


        EglConfigSpec spec = (EglConfigSpec) configChooser;
        // Takes the first config in EGL's returned order whose color sizes equal the spec and
        // whose depth and stencil reach it. With 8/8/8/8, depth 16 and stencil 0, an RGBA8888
        // config with depth 24 and stencil 8 is taken, while RGB565 with depth 24 is skipped. An
        // attribute that cannot be read counts as 0.
        for (int i = 0; i < numConfigs; i++) {
            // Reset on each pass so a loop with no match leaves null for the check below.
            config = null;
            int d = egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_DEPTH_SIZE, spec.scratch) ? spec.scratch[0] : 0;
            int s = egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_STENCIL_SIZE, spec.scratch) ? spec.scratch[0] : 0;
            if (d >= spec.depthSize && s >= spec.stencilSize) {
                int r = egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, spec.scratch) ? spec.scratch[0] : 0;
                int g = egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_GREEN_SIZE, spec.scratch) ? spec.scratch[0] : 0;
                int b = egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_BLUE_SIZE, spec.scratch) ? spec.scratch[0] : 0;
                int a = egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_ALPHA_SIZE, spec.scratch) ? spec.scratch[0] : 0;
                if (r == spec.redSize && g == spec.greenSize && b == spec.blueSize && a == spec.alphaSize) {
                    config = configs[i];
                    break;
                }
            }
        }
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        this.config = config;


        EGLContext eglContext = sharedContext;


        // EGL_CONTEXT_CLIENT_VERSION together with the value 2 requests an OpenGL ES
        // 2 context.
        int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION,
                2,
                EGL10.EGL_NONE};

        context = egl.eglCreateContext(display, config, eglContext, attrib_list);
        // The field is cleared first so createGL returns null, then throwEglError reports the code
        // from eglGetError.
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            context = null;
            throwEglError("createContext", egl.eglGetError());
        }

        PlayerLogger.w(TAG, tag, StringHelper.builderFrom("createEGLContext ").append(context).append(" tid=").append(Thread.currentThread().getId()).toString());

        // No surface is recorded after context creation, so destroySurface does nothing until one
        // is assigned.
        surface = null;
    }


    /**
     * Returns null if createContext has not produced a context; it does not make the context
     * current.
     */
    public GL createGL() {
        PlayerLogger.w(TAG, tag, StringHelper.builderFrom("createGL()  tid=").append(Thread.currentThread().getId()).toString());

        EGLContext eglContext = context;

        GL gl = eglContext != null ? eglContext.getGL() : null;

        return gl;
    }

    /**
     * Skips null and EGL_NO_SURFACE. Otherwise it releases the current context and surfaces for
     * this display on the calling thread, destroys the surface, then clears the field.
     */
    public final void destroySurface() {
        if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            this.surface = null;
        }
    }

    /**
     * Returns false when createContext never ran. Otherwise it is true only if the calling thread
     * has a current context with a GL object, a display, and draw and read surfaces, without
     * comparing them to this helper's own objects. It logs an error when false.
     */
    public boolean isContextReady() {
        if (egl == null) {
            return false;
        }
        final EGLContext currentContext = egl.eglGetCurrentContext();
        final EGLDisplay currentDisplay = egl.eglGetCurrentDisplay();
        final EGLSurface currentDrawSurface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
        final EGLSurface currentReadSurface = egl.eglGetCurrentSurface(EGL10.EGL_READ);
        final boolean context = currentContext != null && currentContext != EGL10.EGL_NO_CONTEXT;
        final boolean gl = context && currentContext.getGL() != null;
        final boolean display = currentDisplay != null && currentDisplay != EGL10.EGL_NO_DISPLAY;
        final boolean drawSurface = currentDrawSurface != null && currentDrawSurface != EGL10.EGL_NO_SURFACE;
        final boolean readSurface = currentReadSurface != null && currentReadSurface != EGL10.EGL_NO_SURFACE;
        final boolean ready = context && gl && display && drawSurface && readSurface;
        if (!ready) {
            PlayerLogger.e(TAG, tag, "Context Not Ready");
        }
        return ready;

    }
}
