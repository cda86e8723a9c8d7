package app.shell;

/**
 * An empty interface with no methods.
 */
public interface TrackerHost {
}
