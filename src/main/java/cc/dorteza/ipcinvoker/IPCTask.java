package cc.dorteza.ipcinvoker;

import android.app.PddActivityThread;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import cc.dorteza.ipcinvoker.aidl.IpcCallback;
import cc.dorteza.ipcinvoker.log.IpcLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Where a task runs: the process, how long to wait for its IPC service to connect, and whether to
 * keep the connection after the call.
 */
public class IPCTask {
    private static final String TAG = "IPC.IPCTask";
    private static final String BRIDGE_DESCRIPTOR = "cc.dorteza.ipcinvoker.aidl.AIDL_IPCInvokeBridge";
    /**
     * These codes must match the ones BridgeStub answers to: async is 1, sync is 2.
     */
    private static final int TRANSACTION_INVOKE_ASYNC = 1;
    private static final int TRANSACTION_INVOKE_SYNC = 2;
    /**
     * Cached pool: each async call gets a free or new thread, so slow calls do not queue behind
     * each other.
     */
    private static final Executor executor = Executors.newCachedThreadPool();

    public String processName;
    public long timeout;
    public boolean keepAlive;

    /**
     * One call of a task class in the task's process: the request goes there, and the result (or
     * null when the call could not be made) comes to the callback; async calls return at once.
     */
    public static class Builder<Req extends Parcelable, Resp extends Parcelable> {
        private final IPCTask task;
        private final Class<? extends IPCAsyncInvokeTask<Req, Resp>> taskClass;
        public Req request;
        /** The type of the result. */
        public Resp response;
        public boolean async;
        public IPCInvokeCallback<Resp> callback;

        public Builder(IPCTask task, Class<? extends IPCAsyncInvokeTask<Req, Resp>> taskClass) {
            this.task = task;
            this.taskClass = taskClass;
        }

        public void execute() {
            if (async) {
                // The call runs on the pool, so waiting for the connection never blocks the
                // caller.
                executor.execute(this::call);
            } else {
                // Blocks the calling thread for the connection wait and the whole remote call.
                // With another process it must not run on the main thread, which delivers the
                // connection.
                call();
            }
        }

        private void call() {
            Bundle params = new Bundle();
            params.putString(BaseIPCService.KEY_TASK, taskClass.getName());
            params.putParcelable(BaseIPCService.KEY_DATA, request);
            String current = PddActivityThread.currentProcessName();
            // A null process or this one: the task runs here with no binder involved.
            if (task.processName == null || task.processName.equals(current)) {
                BaseIPCService.run(params, this::deliver);
                return;
            }
            IBinder bridge = IPCBridgeManager.bridge(task.processName, task.timeout);
            if (bridge == null) {
                IpcLogger.logError(TAG, "%s not connected in %dms", task.processName, task.timeout);
                deliver(null);
                return;
            }
            Parcel data = Parcel.obtain();
            // One-way calls get no reply parcel.
            Parcel reply = async ? null : Parcel.obtain();
            try {
                data.writeInterfaceToken(BRIDGE_DESCRIPTOR);
                // 1 marks a non-null bundle, which the parcel layout for a Parcelable argument
                // needs; the caller's process name follows the bundle.
                data.writeInt(1);
                params.writeToParcel(data, 0);
                data.writeString(current);
                if (async) {
                    // The remote side answers through this binder, so deliver runs on a binder
                    // thread of this process.
                    data.writeStrongBinder(new IpcCallback.Stub() {
                        @Override
                        public void onCallback(Bundle result) {
                            deliver(result);
                        }
                    });
                    // FLAG_ONEWAY returns at once; remote errors are not seen here, and the result
                    // comes only through the callback.
                    bridge.transact(TRANSACTION_INVOKE_ASYNC, data, null, IBinder.FLAG_ONEWAY);
                } else {
                    bridge.transact(TRANSACTION_INVOKE_SYNC, data, reply, 0);
                    // Rethrows an exception the remote side wrote, which then ends in
                    // deliver(null).
                    reply.readException();
                    // The same 0/1 marker tells whether a bundle follows.
                    deliver(reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null);
                }
            } catch (Exception e) {
                IpcLogger.logError(TAG, "invoke %s in %s failed:%s", taskClass.getName(), task.processName, e);
                deliver(null);
            } finally {
                // Both parcels go back to the pool on every path.
                data.recycle();
                if (reply != null) {
                    reply.recycle();
                }
            }
        }

        private void deliver(Bundle result) {
            // Unbinds once any result arrives, even a null one. Connections are per process, so
            // this drops it for every task using that process.
            if (!task.keepAlive && task.processName != null) {
                IPCBridgeManager.unbind(task.processName);
            }
            Resp resp = null;
            if (result != null) {
                // Unmarshals with the loader of the response object when one is set, else with
                // this library's loader.
                result.setClassLoader(response != null ? response.getClass().getClassLoader() : IPCTask.class.getClassLoader());
                resp = result.getParcelable(BaseIPCService.KEY_DATA);
            }
            // Depending on the path, the callback runs on the caller's thread, a pool thread or a
            // binder thread.
            if (callback != null) {
                callback.onCallback(resp);
            }
        }
    }
}
