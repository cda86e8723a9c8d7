package media.player.render.gl;

/**
 * A renderer that the render thread drives: surface created and changed, frame drawn.
 */
public interface GlRenderer extends gl.renderer.egl.GlRendererCallback {}
