/*
 * Receives invoke requests over Binder and hands them to invokeSync or invokeAsync on the
 * subclass. The synchronous code writes the returned Bundle into the reply. The asynchronous code
 * passes a callback that carries the result back later.
 */
package cc.dorteza.ipcinvoker.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.media.session.PlaybackStateCompatApi21;

import cc.dorteza.ipcinvoker.BaseIPCService;

/**
 * Binder side of the invoke bridge. Subclasses must also be a BaseIPCService.InvokeBridge, or the
 * casts in onTransact throw ClassCastException.
 */
public abstract class BridgeStub extends Binder implements IInterface {

    public BridgeStub() {
        // Attaching under the descriptor makes queryLocalInterface in the same process return this
        // object rather than a proxy.
        this.attachInterface(this, "cc.dorteza.ipcinvoker.aidl.AIDL_IPCInvokeBridge");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only user call codes carry an interface token; system codes such as
        // INTERFACE_TRANSACTION are answered without one.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("cc.dorteza.ipcinvoker.aidl.AIDL_IPCInvokeBridge");
        }
        switch (code) {
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("cc.dorteza.ipcinvoker.aidl.AIDL_IPCInvokeBridge");
                return true;

            // synchronous invoke, the result is written back to the reply
            case 2: {
                Bundle params = (Bundle) PlaybackStateCompatApi21.readParcelableOrNull(data, Bundle.CREATOR);
                // Reads must follow the caller's write order: params first, then the process name,
                // and for code 1 the callback binder last.
                String processName = data.readString();

                Bundle result = ((BaseIPCService.InvokeBridge) this).invokeSync(params, processName);
                // The no-exception marker comes before the result so the caller's readException
                // sees success before it reads the Bundle.
                reply.writeNoException();
                PlaybackStateCompatApi21.writeParcelableOrNull(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }

            // asynchronous invoke, the result is delivered through the callback binder
            case 1: {
                Bundle params = (Bundle) PlaybackStateCompatApi21.readParcelableOrNull(data, Bundle.CREATOR);
                String processName = data.readString();

                IpcCallback callback = null;
                {
                    // A null binder leaves callback null, and invokeAsync receives it as is.
                    IBinder b = data.readStrongBinder();
                    if (b != null) {
                        // In the same process the local IpcCallback is used directly; otherwise a
                        // BridgeProxy forwards each call back across Binder.
                        IInterface iInterface = b.queryLocalInterface("cc.dorteza.ipcinvoker.aidl.AIDL_IPCInvokeCallback");
                        if ((iInterface != null) && (iInterface instanceof IpcCallback)) {
                            callback = (IpcCallback) iInterface;
                        } else {
                            callback = new BridgeProxy(b);
                        }
                    }
                }
                ((BaseIPCService.InvokeBridge) this).invokeAsync(params, processName, callback);
                // Nothing goes into the reply, because the result arrives later through the
                // callback.
                return true;
            }

            default:
                // Any other code falls through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
