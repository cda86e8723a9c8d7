package exp.listener;

/**
 * Told when an experiment it was registered for changes.
 */
public interface ExpKeyChangeListener {
    void onExpKeyChange();
}
