/*
 * Keeps the bitmap of the first rendered frame on the given GlVideoRenderer and passes it to
 * postBitmapSize, logging under the renderer's tag. A null bitmap is stored and passed on as is.
 */
package media.player.render.gl;

import android.graphics.Bitmap;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import media.player.render.BitmapCallback;

/**
 * @Description 第一帧回调
 */
public final class FirstFrameCallback implements BitmapCallback {
    public final GlVideoRenderer renderer;

    @Override
    public final void onFrame(Bitmap bitmap) {
        PlayerLogger.i("GLVideoRenderer", renderer.logTag, "take first frame ok");
        renderer.firstFrameBitmap = bitmap;
        renderer.postBitmapSize(renderer.firstFrameBitmap);
    }

    public FirstFrameCallback(GlVideoRenderer renderer) {
        this.renderer = renderer;
    }
}
