/*
 * Base for tasks behind the TaskWrapper binder interface. Each interface method (req2buf,
 * buf2resp, onTaskStart, onTaskEnd) forwards to the subclass's matching do-method. All settings
 * live in one Bundle: the constructor fills it from the class annotation, and a subclass
 * constructor, which runs afterwards, can overwrite any entry. req2buf and buf2resp also record
 * the byte lengths of the last outgoing and incoming buffers.
 */
package com.valdanor.basiccomponent.titan.task;

import android.os.Bundle;
import android.os.RemoteException;

import com.valdanor.basiccomponent.titan.aidl.TaskWrapper;
import com.valdanor.basiccomponent.titan.api.CallBack;
import com.valdanor.basiccomponent.titan.property.TaskProperty;
import com.valdanor.basiccomponent.titan.property.TaskPropertyKey;

/**
 * 网络请求抽象包装类。
 * 任务属性从类上的 TaskProperty 注解读入 properties，
 * 实现类必须实现四个abstract方法：doOnTaskEnd(int, int), doOnTaskStart(), doReq2Buf(), doBuf2Resp(byte[], int)。
 */
@Deprecated
public abstract class TitanTaskWrapper extends TaskWrapper.Stub {
    public static final String TAG = "TitanTaskWrapper";
    /**
     * Length of the last non-null buffer from req2buf. It stays 0 until one is produced and is
     * left unchanged by a null buffer.
     */
    public int sendLength;
    /**
     * Set the same way from the buffer passed to buf2resp.
     */
    public int receiveLength;
    public CallBack callback;
    /**
     * getProperties returns this same object, not a copy, so a caller's edits change this task's
     * settings.
     */
    public Bundle properties;

    public TitanTaskWrapper() {
        properties = new Bundle();

        // getClass yields the runtime subclass, so the concrete task's annotation is used. If none
        // is found, the Bundle stays empty until setters run.
        TaskProperty property = getClass().getAnnotation(TaskProperty.class);
        if (property != null) {
            setHttpRequest(property.host(), property.path());
            setShortChannelSupport(property.shortChannelSupport());
            setLongChannelSupport(property.longChannelSupport());
            setMagic(property.magic());
            setCmdID(property.cmdID());
            setReserve(property.reserve());
            setSendOnly(property.sendOnly());
            setServerProcessCost(property.serverProcessCost());
            setRetryCount(property.retryCount());
            setNeedAuth(property.needAuth());
        }
    }

    @Override
    public Bundle getProperties() {
        return properties;
    }

    @Override
    public byte[] req2buf() throws RemoteException {
        byte[] buf = doReq2Buf();
        if (null != buf) {
            sendLength = buf.length;
        }
        return buf;
    }

    @Override
    public int buf2resp(byte[] buf, int errType) throws RemoteException {
        // The length is recorded before the subclass parses, so it is kept even if doBuf2Resp
        // throws.
        if (null != buf) {
            receiveLength = buf.length;
        }
        return doBuf2Resp(buf, errType);
    }

    @Override
    public void onTaskEnd(int err_type, int err_code) throws RemoteException {
        doOnTaskEnd(err_type, err_code);
    }

    @Override
    public void onTaskStart() throws RemoteException {
        doOnTaskStart();
    }

    public abstract void doOnTaskEnd(int errType, int errCode) throws RemoteException;

    public abstract void doOnTaskStart() throws RemoteException;

    public abstract byte[] doReq2Buf() throws RemoteException;

    public abstract int doBuf2Resp(byte[] buf, int errType) throws RemoteException;

    /**
     * Each setter writes one key and returns this for chaining. A repeated call for the same key
     * replaces the earlier value.
     */
    public TitanTaskWrapper setRetryCount(int retryCount) {
        properties.putInt(TaskPropertyKey.OPTIONS_RETRY_COUNT, retryCount);
        return this;
    }

    public TitanTaskWrapper setNeedAuth(boolean needAuth) {
        properties.putBoolean(TaskPropertyKey.OPTIONS_NEED_AUTH, needAuth);
        return this;
    }

    public TitanTaskWrapper setHttpRequest(String host, String cgi) {
        // An empty host is stored as null instead of an empty string, so the entry holds either a
        // real host or null.
        properties.putString(TaskPropertyKey.OPTIONS_HOST, "".equals(host) ? null : host);
        properties.putString(TaskPropertyKey.OPTIONS_CGI_PATH, cgi);
        return this;
    }

    public TitanTaskWrapper setCmdID(int cmdID) {
        properties.putInt(TaskPropertyKey.OPTIONS_CMD_ID, cmdID);
        return this;
    }

    /**
     * The constructor never calls this, so a task id exists only when a subclass or caller sets
     * one.
     */
    public TitanTaskWrapper setTaskId(int taskId) {
        properties.putInt(TaskPropertyKey.OPTIONS_TASK_ID, taskId);
        return this;
    }

    public TitanTaskWrapper setShortChannelSupport(boolean shortSupported) {
        properties.putBoolean(TaskPropertyKey.OPTIONS_CHANNEL_SHORT_SUPPORT, shortSupported);
        return this;
    }

    public TitanTaskWrapper setLongChannelSupport(boolean longSupported) {
        properties.putBoolean(TaskPropertyKey.OPTIONS_CHANNEL_LONG_SUPPORT, longSupported);
        return this;
    }

    public TitanTaskWrapper setMagic(int magic) {
        properties.putInt(TaskPropertyKey.OPTIONS_MAGIC, magic);
        return this;
    }

    public TitanTaskWrapper setReserve(int reserve) {
        properties.putInt(TaskPropertyKey.OPTIONS_RESERVE, reserve);
        return this;
    }

    public TitanTaskWrapper setSendOnly(boolean sendOnly) {
        properties.putBoolean(TaskPropertyKey.OPTIONS_SEND_ONLY, sendOnly);
        return this;
    }

    public TitanTaskWrapper setServerProcessCost(int processCost) {
        properties.putInt(TaskPropertyKey.OPTIONS_SERVER_PROCESS_COST, processCost);
        return this;
    }

}
