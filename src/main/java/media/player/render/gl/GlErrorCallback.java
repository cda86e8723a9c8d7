/*
 * Receives a GL error code raised during texture creation or drawing.
 */
package media.player.render.gl;

public interface GlErrorCallback {
  void onGlError(int error);
}
