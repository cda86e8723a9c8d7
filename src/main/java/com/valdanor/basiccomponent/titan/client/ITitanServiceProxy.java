package com.valdanor.basiccomponent.titan.client;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.ConnectionStatusChangeListener;
import com.valdanor.basiccomponent.titan.aidl.TitanDowngradeConfig;
import com.valdanor.basiccomponent.titan.aidl.TitanNetworkConfig;
import com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler;
import com.valdanor.basiccomponent.titan.api.ITitanApiIPCCallBack;
import com.valdanor.basiccomponent.titan.api.TitanApiRequest;
import com.valdanor.basiccomponent.titan.api.exception.TitanApiException;
import com.valdanor.basiccomponent.titan.jni.DataStructure.ETitanAppEventType;
import com.valdanor.basiccomponent.titan.push.ITitanPushMessageStatusListener;

import java.util.HashMap;
import java.util.List;

/**
 * What Titan asks of the long-link service: {@link TitanServiceLocalProxy} in the process that runs
 * it, {@link TitanServiceRemoteProxy} in every other process.
 */
public interface ITitanServiceProxy {
    /**
     * Both TitanServiceLocalProxy and TitanServiceRemoteProxy serve every method here, so a caller
     * cannot tell whether the service runs in this process.
     */
    void init(@NonNull Context context, @NonNull TitanNetworkConfig config, @Nullable TitanDowngradeConfig downgradeConfig, String currentProcName);

    void setIsMainProcess(boolean isMainProcess);

    void destroy();

    /**
     * @return the service's task id, 0 when the task was not started
     */
    long startApi(TitanApiRequest request, ITitanApiIPCCallBack callBack, String extra) throws TitanApiException;

    /**
     * Null is a possible result, apart from an empty list, so callers check it before iterating.
     */
    @Nullable
    List<String> GetDowngradeKeyList();

    void SetDowngradeConfig(TitanDowngradeConfig config);

    void MulticastEnterGroup(int mulType, String groupId, boolean sync);

    void MulticastLeaveGroup(int mulType, String groupId);

    void OnHostCnameChange(String host, String cname, boolean isLongLink);

    void OnHostCnameMapChange(HashMap<String, String> map, boolean isLongLink);

    void OnSuspendWake(long wakeupTimeMs);

    void SetForceIpv6(boolean isForceIpv6);

    void SetHostDebugIpConfig(String host, int[] ports, String[] ips, boolean isLongLink);

    void SetHostIpConfig(String host, int[] ports, String[] ips, boolean isLongLink);

    void confirmPush(int bizType, String msgId, String fullMsg);

    void reportAppEvent(ETitanAppEventType eventType, int bizType, String extraInfo);

    int getLonglinkStatus();

    boolean isConnected();

    void makesureLongLinkConnected();

    void onAppinfoChange();

    void onChangeCustomHeaders(HashMap<String, String> customHeaders);

    void setForeground(boolean isForeground);

    boolean isPushLogOpen();

    void setPushLogOpen(boolean open);

    void setTitanPushMessageStatusListener(ITitanPushMessageStatusListener listener);

    void registerConnectionStatusChangeListener(ConnectionStatusChangeListener listener);

    void unregisterConnectionStatusChangeListener(ConnectionStatusChangeListener listener);

    void registerTaskInfoHandler(@NonNull Pair<String, TitanTaskInfoHandler> handler);
}
