package cc.dorteza.ipcinvoker.aidl;

import android.os.IInterface;

/**
 * Callback type handed to invokeAsync, looked up under the AIDL_IPCInvokeCallback descriptor.
 */
public interface IpcCallback extends IInterface {
}
