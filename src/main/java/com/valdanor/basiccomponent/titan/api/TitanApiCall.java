/*
 * Sends one request through the long-link service and delivers the outcome to a TitanApiCallBack.
 * enqueue asks ApiNetChannelSelector whether the long link may be used; if not, it answers
 * synchronously with an error code mapped from the pre-check scene and a null response. If the
 * link may be used, sendTaskUseTitanNew starts the task through the service proxy with a binder
 * callback built by castCallBackNew. That callback fills the RequestDetailModel, registers
 * big-body or fast-reject apis with the selector, and gunzips the body. It then sets canRetry,
 * reports the end of the request and hands the result on. taskId and canRetry are instance state
 * written during this flow and read by later steps and by callers.
 */
package com.valdanor.basiccomponent.titan.api;

import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.ReportApiCompat;
import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.api.exception.InvalidParamException;
import com.valdanor.basiccomponent.titan.api.exception.TitanApiException;
import com.valdanor.basiccomponent.titan.api.helper.ApiNetChannelSelector;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.metrics.model.RequestDetailModel;
import com.valdanor.pinduoduo.network_exp.NetworkOptExpModel;

import app.util.StringHelper;
import app.obtedor.util.PapmUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TitanApiCall {
    private static final String TAG = "TitanApiCall";

    /**
     * Stays -1 until startApi returns; 0 means the service did not start the task, and any other
     * value is the id passed to ReportApiCompat at start and end.
     */
    private long taskId = -1;

    /**
     * Starts true and is only overwritten inside the binder callback, so its value is meaningful
     * only after a response has been delivered.
     */
    private boolean canRetry = true;

    private TitanApiRequest request;

    /**
     * Own copy of the caller's map; sendTaskUseTitanNew reads "TraceId" from it and passes the
     * whole map to onApiStart.
     */
    private Map<String, String> requestExtensionMaps = new HashMap<>();

    private RequestDetailModel requestDetailModel;

    /**
     * Fallback that castCallBackNew uses when it is given no callback; it only logs the request.
     */
    private TitanApiCallBack DEFAULT_CALLBACK = new TitanApiCallBack() {
        @Override
        public void onFailure(@NonNull TitanApiCall call, @NonNull Exception e) {
            Logger.w(TAG, "DEFAULT_CALLBACK onFailure req:%s", call.request);
        }

        @Override
        public void onResponse(@NonNull TitanApiCall call, int errorCode, @Nullable TitanApiResponse response) {
            Logger.w(TAG, "DEFAULT_CALLBACK onResponse req:%s", call.request);
        }
    };

    /**
     * A null request is logged but kept, so enqueue can later report it through onFailure; a null
     * map leaves the extension map empty.
     */
    private TitanApiCall(TitanApiRequest req, Map<String, String> map, RequestDetailModel requestDetailModel) {
        if (req == null) {
            Logger.e(TAG, "req param is null.");
        }
        this.request = req;
        this.requestDetailModel = requestDetailModel;
        this.requestExtensionMaps.putAll(map != null ? map : new HashMap<>());
    }

    /**
     * The returned stub runs on the binder side: it reads outer state (request, taskId,
     * requestDetailModel) and writes canRetry on this call.
     */
    private ITitanApiIPCCallBack castCallBackNew(TitanApiCallBack callback, TitanApiCall call) {
        final TitanApiCallBack titanCb = callback != null ? callback : DEFAULT_CALLBACK;
        if (callback == null) {
            Logger.w(TAG, "titanCb is null, use default.");
        }
        final TitanApiCall outterCall = this;
        ITitanApiIPCCallBack ipcCallback = new ITitanApiIPCCallBack.Stub() {
            @Override
            public void onResponse(int errorCode, @Nullable String api, @Nullable TitanApiResponse response, int sendState) throws RemoteException {
                try {
                    // The detail model is filled before validity is checked, so timing and
                    // experiment data are recorded even for responses that are later discarded.
                    if (response != null && requestDetailModel != null) {
                        TitanDetailModel titanDetailModel = response.titanDetailModel;
                        String networkOptExpModelJson = response.networkOptExpModelJson;
                        if (!TextUtils.isEmpty(networkOptExpModelJson)) {
                            requestDetailModel.networkOptExpModel = NetworkOptExpModel.toNetworkOptExpModel(networkOptExpModelJson);
                        }
                        if (titanDetailModel != null) {
                            requestDetailModel.llSendTs = titanDetailModel.LL_send_ts;
                            requestDetailModel.llRespTs = titanDetailModel.LL_resp_ts;
                            requestDetailModel.llCanReportPmm = titanDetailModel.hasSend;
                        }
                    }

                    // check valid
                    TitanApiResponse tempResponse = (response != null && response.isValidResp) ? response : null;
                    // Checked before decompression and returns early, so for code 90107 neither
                    // onApiEnd nor onResponse runs and canRetry keeps its previous value.
                    if (TitanApiErrorCode.isBigBodyErrorCode(errorCode)) {
                        if (!TextUtils.isEmpty(api)) {
                            ApiNetChannelSelector.getInstance().putBigBodyApi(api);
                        }
                        if (titanCb != null) {
                            titanCb.onFailure(call, new BigBodyException("BigBodyApis:" + api));
                        }
                        return;
                    }

                    // parse `ungzip`
                    if (tempResponse != null) {
                        tempResponse = parseTitanApiResponse(tempResponse);
                    }

                    // check fast reject
                    if (TitanApiErrorCode.isFastRejectErrorCode(errorCode)) {
                        Logger.i(TAG, "url:%s, fast reject:(%d, %s)", request.getUrl(), errorCode, api);
                        ApiNetChannelSelector.getInstance().addFastRejectApi(api);
                    }

                    boolean isPostMethod = "POST".equalsIgnoreCase(request.method);
                    int statusCode = -1;
                    if (tempResponse == null) {
                        // Without a response, retry needs both a code other than 752 or 813 and
                        // approval from RetryLogicManager for this send state, URL and method. For
                        // example, 752 gives false whatever the manager says.
                        outterCall.canRetry = TitanApiErrorCode.errorCodeCanRetry(errorCode) ;
                        outterCall.canRetry = outterCall.canRetry && RetryLogicManager.getInstance().canRetry(sendState, request.getUrl(), isPostMethod);
                    } else {
                        // With a response, retry is allowed only for status 302; a 200 response
                        // sets canRetry to false.
                        outterCall.canRetry = TitanApiErrorCode.isRedirectErrorCode(tempResponse.code());
                        statusCode = tempResponse.code;
                    }

                    Logger.i(TAG, "url:%s, taskId:%d, errorCode:%d, statusCode:%d responseisNull:%s isPostMethod:%s sendState:%d", request.getUrl(), taskId, errorCode, statusCode, tempResponse == null, isPostMethod, sendState);

                    // report api monitor request end
                    ReportApiCompat.onApiEnd(taskId, errorCode, statusCode, tempResponse != null ? tempResponse.headers : null, tempResponse != null ? tempResponse.getBodyBytes() : null);

                    // deliver the response to titanCb.
                    titanCb.onResponse(outterCall, errorCode, tempResponse);
                } catch (Throwable e) {
                    // Any failure while processing is logged and not thrown back across the
                    // binder; in that case the callback may never be called.
                    Logger.e(TAG, "url:%s, Throwable:%s", request.url, Log.getStackTraceString(e));
                }
            }
        };

        return ipcCallback;
    }

    public static TitanApiCall newCall(TitanApiRequest req) {
        // Creates a call with no extension map and no detail model.
        return newCallWithExtensionMaps(req, null, null);
    }

    public static TitanApiCall newCallWithExtensionMaps(TitanApiRequest req, Map<String, String> map, RequestDetailModel requestDetailModel) {
        return new TitanApiCall(req, map, requestDetailModel);
    }

    /**
     * Rebuilds the response with the same code, headers and request and the compressed flag
     * cleared. The body is gunzipped only when flagged, and whatever gunzip returns becomes the
     * body. A response with null body bytes is returned unchanged.
     */
    private TitanApiResponse parseTitanApiResponse(TitanApiResponse response) {
        //gzip解压
        if (response == null) return null;
        if (response.getBodyBytes() != null) {
            TitanApiResponse.Builder builder = TitanApiResponse.with().code(response.getCode())
                    .headers(response.getHeaders())
                    .request(response.getRequest())
                    .isGizpCompressed(false);
            byte[] data = response.getBodyBytes();
            if(response.isGizpCompressed) {
                Logger.i(TAG, StringHelper.builderFrom("unCompressBodyStart:").append(response.getBodyBytes().length).toString());
                data = PapmUtils.gunzip(response.getBodyBytes());
                StringHelper.logBuilderInfo(StringHelper.builderFrom("unCompressBodyEnd:"), data != null ? data.length : 0, TAG);
            }

            builder.bodyBytes(data);
            response = builder.build();
        }

        return response;
    }

    // Maps the pre-check scene of the long link to a Titan API error code.
    private int sceneToErrorCode(int scene) {
        // Each known scene maps to one fixed code; an unlisted scene yields 10000 + scene, for
        // example scene 13 gives 10013 and scene 0 gives 10000.
        int testErrorCode = TitanApiErrorCode.TITAN_SUCCESS.getValue();
        switch (scene) {
            case 2: {
                testErrorCode = TitanApiErrorCode.TITAN_DISABLE_BY_SERVER.getValue();
                break;
            }
            case 4:
            case 5:
            case 6:
            case 106: {
                testErrorCode = TitanApiErrorCode.TITAN_NOT_CONNECTED.getValue();
                break;
            }
            case 12:
            case 103: {
                testErrorCode = TitanApiErrorCode.TITAN_UNSUPPORT_HOST.getValue();
                break;
            }
            case 3:
            case 100:
            case 101:
            case 102: {
                testErrorCode = TitanApiErrorCode.TITAN_INVALID_URL.getValue();
                break;
            }
            case 11: {
                testErrorCode = TitanApiErrorCode.TITAN_FAILED_TOO_MUCH_ON_THIS_API.getValue();
                break;
            }
            case 111: {
                testErrorCode = TitanApiErrorCode.TITAN_API_BIG_BODY.getValue();
                break;
            }
            case 7: {
                testErrorCode = TitanApiErrorCode.TITAN_NOT_FOUND_API.getValue();
                break;
            }
            case 104: {
                testErrorCode = TitanApiErrorCode.TITAN_API_HIT_FAST_REJECT.getValue();
                break;
            }
            case 105: {
                testErrorCode = TitanApiErrorCode.TITAN_API_HIT_BLACKLIST.getValue();
                break;
            }
            case 1: {
                testErrorCode = TitanApiErrorCode.TTIAN_DISABLE_BY_LOCAL.getValue();
                break;
            }
            case 107: {
                testErrorCode = TitanApiErrorCode.TITAN_API_DEBUG_DISABLE.getValue();
                break;
            }
            case 8: {
                testErrorCode = TitanApiErrorCode.TITAN_API_NEED_AUTH.getValue();
                break;
            }
            case 9: {
                testErrorCode = TitanApiErrorCode.TITAN_API_ABKEY_MISMATCH.getValue();
                break;
            }
            case 10: {
                testErrorCode = TitanApiErrorCode.TITAN_API_APP_VERSION_MISTMATCH.getValue();
                break;
            }
            case 110: {
                testErrorCode = TitanApiErrorCode.TITAN_INTERNAL_EXCEPTION.getValue();
                break;
            }
            default: {
                Logger.e(TAG, "unsupport scene:%d", scene);
                testErrorCode = 10000 + scene;
            }
        }
        return testErrorCode;
    }

    /**
     * A missing "TraceId" is sent as an empty string. When startApi returns 0, the callback gets
     * 90004 synchronously with a null response, tryTitanLink is cleared and onApiStart is skipped.
     */
    private long sendTaskUseTitanNew(@NonNull TitanApiRequest req, @NonNull TitanApiCallBack callback, @NonNull Map<String, String> traceMap) throws TitanApiException {
        String traceId = traceMap.get("TraceId");
        if (traceId == null) {
            traceId = "";
        }
        taskId = Titan.getServiceProxy().startApi(req, castCallBackNew(callback, this), traceId);
        if (taskId == 0) {
            Logger.i(TAG, "sendTaskUseTitanNew taskid = 0");
            if (requestDetailModel != null)
                requestDetailModel.tryTitanLink = false;
            if (callback != null) {
                callback.onResponse(this, TitanApiErrorCode.TITAN_NOT_CONNECTED.getValue(), null);
            }
            return taskId;
        }
        // Start reporting happens only for a real task id, so it pairs with the onApiEnd call made
        // in the binder callback.
        ReportApiCompat.onApiStart(taskId, req.getMethod(), req.getHeaders(), traceMap);

        return taskId;
    }

    /**
     * Read this after a response; before any response arrives it still reports the initial true.
     */
    public boolean canRetry() {
        return canRetry;
    }

    /**
     * With a null callback the request is silently not sent; with a null request the callback
     * receives InvalidParamException through onFailure.
     */
    public void enqueue(@Nullable TitanApiCallBack callback) {
        // check invalid
        if (callback == null) {
            Logger.e(TAG, "callback is null.");
            return;
        }

        if (request == null) {
            Logger.e(TAG, "request is null.");
            callback.onFailure(this, new InvalidParamException("request is null"));
            return;
        }

        // Passed as an out-parameter so canUseLongLink can report the pre-check scene that
        // sceneToErrorCode translates.
        AtomicInteger scene = new AtomicInteger(0);
        // check whether the long link can be used
        boolean canUseTitanLink = ApiNetChannelSelector.getInstance().canUseLongLink(request, scene);

        Logger.i(TAG, "url:%s, use new proto, canUseLongLink:%s", request.url, canUseTitanLink);
        if (canUseTitanLink) {
            /*
               可以使用长连接 标记时间戳
             */
            try {
                if (requestDetailModel != null) {
                    // The pre-check end timestamp is taken from the monotonic elapsedRealtime
                    // clock in both branches, so it is comparable with other elapsed-time stamps.
                    requestDetailModel.llPrecheckEndTs = SystemClock.elapsedRealtime();
                    requestDetailModel.tryTitanLink = true;
                }
                sendTaskUseTitanNew(request, callback, requestExtensionMaps);
            } catch (TitanApiException e) {
                // A TitanApiException thrown while starting the task reaches the caller through
                // onFailure rather than onResponse.
                callback.onFailure(this, e);
            }
        } else {
            /*
              不支持使用长连接,同样标记时间戳
             */
            if (requestDetailModel != null) {
                requestDetailModel.llPrecheckEndTs = SystemClock.elapsedRealtime();
                requestDetailModel.tryTitanLink = false;
            }
            // When the long link is refused, the response arrives synchronously on the caller's
            // thread with a null body, and canRetry is left unchanged.
            callback.onResponse(this, sceneToErrorCode(scene.get()), null);
        }
    }

    public TitanApiRequest request() {
        return request;
    }

    /**
     * Delivered through onFailure when the service reports code 90107; its message is
     * "BigBodyApis:" followed by the api name.
     */
    public static class BigBodyException extends Exception {
        public BigBodyException(String message) {
            super(message);
        }
    }
}
