package cc.dorteza.ipcinvoker;

/**
 * A task that a process runs for another: it gets the caller's request and answers through the
 * callback, once.
 */
public interface IPCAsyncInvokeTask<Req, Resp> {
    /**
     * Needs a no-arg constructor; BaseIPCService builds the task by reflection from its class
     * name.
     */
    void invoke(Req data, IPCInvokeCallback<Resp> callback);
}
