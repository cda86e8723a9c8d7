package exp.listener;

/**
 * Marker type; it declares no methods.
 */
public interface ExpKeyChangeListener {
}
