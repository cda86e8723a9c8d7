package gl.renderer.egl;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks the view's surface state and the GL thread attached to it.
 */
public class ViewStateHandler {
    public String logTag = "" + hashCode();
    public AtomicBoolean surfaceCreated = new AtomicBoolean(false);

    @Nullable
    public GlThread glThread = null;
    @Nullable
    public WeakReference<NativeSurface> viewRef;

    @Nullable
    public WeakReference<SurfaceListener> listenerRef = null;

    /**
     * Attaches a new GL thread to the view; if the surface already exists, the thread is brought up to date with it.
     *
     * @param glThread the GLThread instance
     * @param ref      the native surface instance which implements {@link NativeSurface}
     */
    public void attachGLThread(@NonNull GlThread glThread, @NonNull WeakReference<NativeSurface> ref) {
        // Repeating an attach with the same thread does nothing.
        if (glThread == null || this.glThread == glThread) {
            Logger.i("BaseViewStateHandler", "[" + logTag + "]attachGLThread thread == null");
            return;
        }
        // The referenced surface must be a View; any other type throws ClassCastException.
        View nativeSurface = (View) ref.get();
        if (nativeSurface == null) {
            Logger.i("BaseViewStateHandler", "[" + logTag + "]attachGLThread view == null");
            return;
        }
        Logger.i("BaseViewStateHandler", "[" + logTag + "]attachGLThread@" + glThread);
        // The thread is only stored once the view is known to be alive.
        this.glThread = glThread;
        this.glThread.attachView(ref);
        this.viewRef = ref;
        // If the surface was created before this attach, the steps below replay the missed
        // creation event for the new thread.
        if (surfaceCreated.get()) {
            Logger.i("BaseViewStateHandler", "[" + logTag + "]GLThread invoke surfaceCreated in attachGLThread");
            // 1. set the surface state
            onSurfaceReady(nativeSurface, true);
            // 2. request a render
            this.glThread.requestRender();
            // 3. set view's dimensions to egl thread
            this.glThread.setSurfaceSize(nativeSurface.getWidth(), nativeSurface.getHeight());
            // 4. notify the listener
            SurfaceListener listener = this.getListener();
            if (listener != null) {
                listener.onSurfaceCreated(nativeSurface);
            }
        }
    }

    /**
     * The view's surface exists now: the attached thread takes it with the same steps that
     * attachGLThread replays, then the listener is told.
     */
    public void onViewSurfaceCreated(@NonNull View view, int width, int height) {
        surfaceCreated.set(true);
        if (glThread != null) {
            onSurfaceReady(view, true);
            glThread.requestRender();
            glThread.setSurfaceSize(width, height);
        }
        SurfaceListener listener = getListener();
        if (listener != null) {
            listener.onSurfaceCreated(view);
        }
    }

    public void onViewSurfaceChanged(int width, int height) {
        if (glThread != null) {
            glThread.setSurfaceSize(width, height);
        }
    }

    /**
     * The view's surface goes away; GlThread.onPause returns once the thread has let go of it.
     */
    public void onViewSurfaceDestroyed(@NonNull View view) {
        onSurfaceReady(view, false);
        if (glThread != null) {
            glThread.onPause();
        }
        surfaceCreated.set(false);
        SurfaceListener listener = getListener();
        if (listener != null) {
            listener.onSurfaceDestroyed(view);
        }
    }

    public void detachGLThread() {
        Logger.i("BaseViewStateHandler", "[" + logTag + "]detachGLThread");
        // Only drops the reference; the thread is not told to detach and viewRef is kept.
        this.glThread = null;
    }

    public void onSurfaceReady(View view, boolean isInitializing) {
    }

    @Nullable
    public SurfaceListener getListener() {
        return this.listenerRef == null ? null : this.listenerRef.get();
    }
}
