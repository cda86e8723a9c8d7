package cc.dorteza.ipcinvoker;

/**
 * Gets the result of a task run in another process (or in this one).
 */
public interface IPCInvokeCallback<T> {
    /**
     * data is null when the task could not be reached or run.
     */
    void onCallback(T data);
}
