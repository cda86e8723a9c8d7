package media.player.render.gl;

/**
 * Marker type for renderers, with no methods.
 */
public interface GlRenderer {}
