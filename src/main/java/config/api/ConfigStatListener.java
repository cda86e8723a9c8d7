package config.api;

/**
 * A listener for config stat updating.
 */
public interface ConfigStatListener {
}
