/*
 * Android Service that exposes the ServiceStub built by TitanNative as its binder. onCreate starts
 * the native layer and, if that fails, reports error code 1 ten seconds later on a network
 * background task. When an AB flag is on, onBind tries the start again while the stub is still
 * null. It then reports code 2 if the stub is still missing or code 3 if the retry produced one.
 * The binder returned may be null.
 */
package com.valdanor.basiccomponent.titan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.core.track.api.pmm.params.ErrorReportParams;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

/**
 * @Description 后台titan服务
 */
public class ServiceNative extends Service {
    private final static String TAG = "Titan.ServiceNative";
    /**
     * Module id used for all three error reports in this class.
     */
    private final static int TITAN_SERVICE_ERROR_MODULE = 100222;

    private final static String AB_TITAN_NATIVE_CREATE_RETRY_ENABLE = "ab_titan_native_create_retry_enable_6270";

    private ServiceStub stub;

    @Override
    public IBinder onBind(Intent intent) {
        long start = System.currentTimeMillis();
        Logger.i(TAG, "titan service onBind, stub:%s", stub);

        // The retry runs only when onCreate left no stub and the flag is on; otherwise whatever
        // onCreate left is returned, possibly null.
        if (stub == null && AbTest.instance().isFlowControl(AB_TITAN_NATIVE_CREATE_RETRY_ENABLE, false)) {
            // TitanNative.onCreate returns true without redoing work once it has succeeded, so a
            // stub can still be picked up here even if another caller did the start.
            if (TitanNative.getInstance().onCreate(getApplicationContext())) {
                stub = TitanNative.getInstance().getStub();
            } else {
                Logger.w(TAG, "TitanNative onCreate retry error");
            }
            ErrorReportParams.Builder builder = new ErrorReportParams.Builder();
            builder.setModule(TITAN_SERVICE_ERROR_MODULE);
            builder.setErrorCode((stub == null) ? 2 : 3);
            ErrorReportParams params = builder.build();
            ITracker.PMMReport().reportError(params);
            Logger.i(TAG, "titan service create retry, cost:%d, stub:%s",
                    (System.currentTimeMillis() - start),
                    stub);
        }

        return stub;
    }

    @Override
    public void onCreate() {
        long start = System.currentTimeMillis();

        super.onCreate();

        if (TitanNative.getInstance().onCreate(getApplicationContext())) {
            stub = TitanNative.getInstance().getStub();
        } else {
            Logger.w(TAG, "TitanNative onCreate error");
            // The failure report is delayed by 1000 * 10 ms, 10 seconds, on the Network thread
            // group, and does not block service creation.
            ThreadPoolDelegate.InstanceHolder.INSTANCE.scheduleTask(ThreadBiz.Network, "ServiceNative#onCreateReport", new Runnable() {
                @Override
                public void run() {
                    Logger.w(TAG, "TitanNative onCreate error delay report");
                    ErrorReportParams.Builder builder = new ErrorReportParams.Builder();
                    builder.setModule(TITAN_SERVICE_ERROR_MODULE);
                    builder.setErrorCode(1);
                    ErrorReportParams params = builder.build();
                    ITracker.PMMReport().reportError(params);
                }
            }, 1000 * 10);
        }

        Logger.i(TAG, "titan service created, cost:%d", (System.currentTimeMillis() - start));
    }

    /**
     * Only logs and calls the superclass; TitanNative.onDestroy is not called here, so the native
     * singleton keeps its state.
     */
    @Override
    public void onDestroy() {
        Logger.i(TAG, "titan service destroyed");
        super.onDestroy();
    }
}
