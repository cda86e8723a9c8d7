/*
 * Receives the first-frame bitmap, logs it, stores it on the GlVideoRenderer as firstFrameBitmap
 * and passes that same bitmap to postBitmapSize.
 */
package app.player.render.gl;

import android.graphics.Bitmap;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import media.player.render.BitmapCallback;

public final class FirstFrameCallback implements BitmapCallback {
    public final GlVideoRenderer renderer;

    @Override
    public final void onFrame(Bitmap bitmap) {
        GlVideoRenderer renderer = this.renderer;
        PlayerLogger.i("GLVideoRendererV2", renderer.logTag, "take first frame ok");
        renderer.firstFrameBitmap = bitmap;
        // This reads the field just assigned, so postBitmapSize sees the bitmap delivered to this
        // call.
        renderer.postBitmapSize(renderer.firstFrameBitmap);
    }

    public FirstFrameCallback(GlVideoRenderer renderer) {
        this.renderer = renderer;
    }
}
