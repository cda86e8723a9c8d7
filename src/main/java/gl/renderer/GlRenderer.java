/*
 * Implements the three renderer callbacks for surface creation, size change and frame drawing,
 * each with an empty body.
 */
package gl.renderer;

import gl.renderer.egl.GlRendererCallback;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GlRendererCallback {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
