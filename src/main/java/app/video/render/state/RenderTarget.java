/*
 * Surface side that takes a renderer, can be cleared and exposes a native window.
 */
package app.video.render.state;

import androidx.annotation.NonNull;

import media.player.render.gl.RenderCallback;

public interface RenderTarget {

    void attachRenderer(@NonNull RenderCallback renderer);

    void clearSurface();

    @NonNull
    Object getNativeWindow();
}
