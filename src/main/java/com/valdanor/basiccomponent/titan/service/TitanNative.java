/*
 * Process-wide singleton that starts and stops the Titan native layer. onCreate loads the native
 * library, builds a ServiceStub on the logic thread handler, sets up native logging and callbacks,
 * starts the native logic and registers a network-change listener. It stores the context only
 * after all of that. onCreate and onDestroy are synchronized and use the context as the started
 * flag. So a repeated onCreate returns true at once, onDestroy before a start is ignored, and
 * after onDestroy a later onCreate starts everything again with a new stub.
 */
package com.valdanor.basiccomponent.titan.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valdanor.basiccomponent.titan.client.TitanServiceLocalProxy;
import com.valdanor.basiccomponent.titan.connectivity.ConnectionReceiver;
import com.valdanor.basiccomponent.titan.internal.TitanSoManager;
import com.valdanor.basiccomponent.titan.jni.C2Java;
import com.valdanor.basiccomponent.titan.jni.TitanLogic;
import com.valdanor.basiccomponent.titan.thread.ThreadRegistry;
import com.valdanor.basiccomponent.titan.util.TitanUtil;
import com.valdanor.core.log.Logger;

/**
 * @Description titan native层的初始化与销毁
 */
public class TitanNative {
    private static final String TAG = "TitanNative";

    /**
     * Non-null only between a completed onCreate and onDestroy; onCreate checks it to decide
     * whether to start.
     */
    private Context context;
    /**
     * Replaced on each full start and not cleared by onDestroy; getStub is not synchronized.
     */
    private ServiceStub stub;

    /**
     * Set only when listener registration succeeded, so onDestroy unregisters only what was
     * registered.
     */
    private boolean receiverRegistered = false;
    private ConnectionReceiver.OnNetworkChangeListener onNetworkChangeListener;

    private static boolean invokeAppEventOnSession = true;

    public static TitanNative getInstance() {
        return TitanNative.SingletonHolder.INSTANCE;
    }

    public static boolean isInvokeAppEventOnSession() {
        return invokeAppEventOnSession;
    }

    public synchronized Context getContext() {
        return context;
    }

    public ServiceStub getStub() {
        return stub;
    }

    public synchronized boolean onCreate(@NonNull Context context) {
        if (this.context != null) {
            Logger.i(TAG, "onCreate but conext not null, task as onCreate succ");
            return true;
        }

        if (context == null) {
            Logger.e(TAG, "onCreate but context is null");
            return false;
        }

        // A failed library load returns false before any state is touched, so the next onCreate
        // call tries the whole start again.
        boolean soLoadResult = TitanSoManager.loadLibrary(context);
        if (!soLoadResult) {
            Log.e(TAG, "titan native create failed, load so failed");
            return soLoadResult;
        }

        // The same logic handler is given to the stub and to TitanLogic.init.
        Handler logicHandler = ThreadRegistry.attachHandler(0);
        stub = new ServiceStub(context, logicHandler);

        // 初始化日志模块
        TitanLogic.RegisterNativeXlog("libmarsxlog.so", TitanUtil.isDebugBuild(context) ? 0 : 2);

        C2Java.setCallBack(stub);
        TitanLogic.init(context, logicHandler);

        // 注册网络状态监听
        try {
            onNetworkChangeListener = new ConnectionReceiver.OnNetworkChangeListener() {
                @Override
                public void onNetworkChange(boolean isNetWorkOn) {
                    TitanLogic.OnNetWorkChanged(isNetWorkOn);
                }
            };
            // A failure here is only logged; onCreate still succeeds, and receiverRegistered stays
            // false.
            ConnectionReceiver.getsIntance().registerNetworkListener(context, onNetworkChangeListener);
            receiverRegistered = true;
        } catch (Throwable e) {
            Logger.e(TAG, "registerReceiver exception:%s", e.toString());
        }

        // Assigned only after the steps above, so a failed load never marks the layer as started.
        this.context = context;
        Logger.i(TAG, "onCreate succ");

        TitanLogic.initAndRegisterTitanAbAndConfig();
        return true;
    }

    public synchronized void onDestroy() {
        if (context == null) {
            Logger.i(TAG, "onDestroy has already called, ignore");
            return;
        }

        // Native logic is stopped before the local proxy is destroyed and the network listener is
        // removed.
        TitanLogic.Stop();

        TitanServiceLocalProxy.getInstance().destroy();
        if (receiverRegistered) {
            try {
                ConnectionReceiver.getsIntance().unRegisterNetworkListener(onNetworkChangeListener);
            } catch (Throwable e) {
                Logger.e(TAG, "registerReceiver exception:%s", e.toString());
            }

        }
        // Clearing the context lets a later onCreate run the full start again.
        context = null;

        Logger.i(TAG, "titan native destroyed");
    }

    private TitanNative() {

    }

    public static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final TitanNative INSTANCE = new TitanNative();

        private SingletonHolder() {}
    }

}
