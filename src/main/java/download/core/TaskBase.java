package download.core;

/**
 * A download known by its id.
 */
public abstract class TaskBase {

    public abstract int getId();
}
