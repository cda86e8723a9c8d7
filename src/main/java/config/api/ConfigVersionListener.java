package config.api;

/**
 * A listener for config version changes.
 */
public interface ConfigVersionListener {
}
