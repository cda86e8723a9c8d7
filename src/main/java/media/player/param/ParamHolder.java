package media.player.param;

/**
 * Marker interface with no methods, implemented by DefaultParamHolder.
 */
public interface ParamHolder {
}
