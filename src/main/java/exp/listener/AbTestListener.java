package exp.listener;

/**
 * Told when an experiment it was registered for changes.
 */
public interface AbTestListener {
    void onAbChanged();
}
