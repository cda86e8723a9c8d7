/*
 * Runs OkHttp calls for QuickCall, parses the responses into QuickResponse objects and records
 * timings and result codes in a RequestDetailModel. callAsync enqueues the call and races it
 * against an optional timeout on a ThreadHandler, using one AtomicBoolean so that only the first
 * of the two delivers; executeCall does the same work synchronously. Both first let
 * QuickCallBizLogic parse the response and fall back to this class's Gson-based parseResponse when
 * it returns nothing. Each finished request goes through recordResult and then reportRequest,
 * which passes the model on to the business delegate.
 */
package com.valdanor.pinduoduo.network.quickcall;

import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompatApi21;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.quickcall.NeedReturnException;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.metrics.model.RequestDetailModel;
import com.valdanor.pinduoduo.http.client.QuickCallBizDelegate;
import com.valdanor.pinduoduo.http.client.QuickCallBizLogic;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;

import app.util.StringHelper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuickClient {
    /**
     * Used by parseResponse for any target type without a dedicated branch.
     */
    public final Gson gson;

    public QuickClient(@NonNull Gson gson) {
        this.gson = gson;
    }

    // Reads the whole body up front so that it is not read lazily on the main thread later.
    public static void drainBody(Response response, boolean drainOnMain) {
        // When drainOnMain is false the body is left untouched; read errors are only logged, so a
        // failed peek never stops the parse that follows.
        if (drainOnMain) {
            try {
                if (response != null) {
                    // peekBody reads up to Long.MAX_VALUE bytes into memory and leaves the
                    // original body readable afterwards.
                    response.peekBody(Long.MAX_VALUE).string();
                }
            } catch (Throwable e) {
                Logger.e("QuickClient", "protectReadOnMain:%s", e.getMessage());
            }
        }
    }

    public static void reportRequest(@Nullable RequestDetailModel detailModel) {
        // Nothing is reported for a null model or for one not marked as a QuickCall request, and
        // nothing is reported when no delegate is registered.
        if (detailModel == null || !detailModel.isQcRequest) {
            return;
        }
        detailModel.callbackEndTs = SystemClock.elapsedRealtime();
        QuickCallBizDelegate delegate = QuickCallBizLogic.getInstance().getDelegate();
        if (delegate != null) {
            delegate.onRequestFinished(detailModel.traceId, detailModel);
        }
    }

    public static void recordResult(@Nullable RequestDetailModel detailModel, int code, @Nullable String message) {
        long now;
        if (detailModel == null) {
            return;
        }
        // The qc fields are always written; the general fields get the same timestamp, code and
        // message only for QuickCall requests.
        detailModel.handleRespQcApiEndTs = now = SystemClock.elapsedRealtime();
        detailModel.qcRespCode = code;
        detailModel.qcExceptionMsg = message;
        if (detailModel.isQcRequest) {
            detailModel.handleRespApiEndTs = now;
            detailModel.respCode = code;
            detailModel.exceptionMsg = message;
        }
        if (detailModel.isQcRequest) {
            detailModel.callbackStartTs = SystemClock.elapsedRealtime();
        }
    }

    @Nullable
    public static Type getCallbackType(@Nullable QuickCall.Callback2 callback) {
        // Object.class is the result for a null callback and for a class that inherits Callback2
        // without implementing it directly, because only the class's own interfaces are scanned.
        Class genericClass = Object.class;
        if (callback != null) {
            Class<?> type = callback.getClass();
            // For an anonymous Callback2<List<String>>, the first matching ParameterizedType
            // yields List<String>.
            for (Type genericInterface : type.getGenericInterfaces()) {
                if (genericInterface instanceof ParameterizedType) {
                    ParameterizedType pType = (ParameterizedType) genericInterface;
                    if (pType.getRawType() == QuickCall.Callback2.class) {
                        return pType.getActualTypeArguments()[0];
                    }
                }
            }
        }
        return genericClass;
    }

    /**
     * Enqueues the call and delivers one outcome to the callback, or to a main-thread wrapper when
     * onMainThread is true. A non-positive timeoutMs leaves only the network callback able to
     * deliver.
     */
    public <T> void callAsync(@Nullable Call call, @NonNull QuickCall quickCall, boolean onMainThread, @NonNull QuickCall.Callback2<T> callback, @NonNull final ThreadHandler handler, final long timeoutMs, @Nullable final RequestDetailModel detailModel) {
        long now;
        if (detailModel != null) {
            detailModel.prehandleQcApiStartTs = now = SystemClock.elapsedRealtime();
            if (detailModel.isQcRequest) {
                detailModel.prehandleApiStartTs = now;
            }
        }
        // With onMainThread true, delivery and reporting go through MainThreadCallback, which
        // holds the detail model; the branches below therefore call reportRequest only when
        // onMainThread is false.
        QuickCall.Callback2<T> callbackWrapper = onMainThread ? new QuickCall.MainThreadCallback<>(callback, detailModel) : callback;
        // Whichever of the timeout and the network callback sets this first delivers the result.
        final AtomicBoolean completed = new AtomicBoolean(false);
        // A one-element array, so the anonymous callback can read the timeout runnable assigned
        // after the array is created.
        final Runnable[] runnableArr = {null};
        if (timeoutMs > 0) {
            runnableArr[0] = new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // The timeout wins only if no network callback has taken the flag. It marks
                    // the QuickCall as timed out and fails with a message such as timeout in
                    // quickcall timeout:3000ms.
                    if (completed.compareAndSet(false, true)) {
                        quickCall.setHasTimeout(true);
                        Logger.w("QuickClient", "timeout in quickcall timeout:" + timeoutMs + "ms");
                        IOException exception = new IOException(StringHelper.appendLongString(StringHelper.builderFrom("timeout in quickcall timeout:"), timeoutMs, "ms"));
                        callbackWrapper.onFailure(exception);
                    }
                }
            };
            handler.postDelayed(runnableArr[0], timeoutMs);
        }
        call.enqueue(new Callback() {
            @Override // okhttp3.Callback
            public void onFailure(@Nullable Call callInner, @Nullable IOException e) {
                // On winning, the pending timeout is removed so it never runs after the outcome
                // has been delivered.
                if (completed.compareAndSet(false, true)) {
                    if (runnableArr[0] != null) {
                        handler.handler.removeCallbacks(runnableArr[0]);
                    }
                    // A network failure is recorded with code -1 and the exception passed through
                    // describeException as the message.
                    QuickClient.recordResult(detailModel, -1, PlaybackStateCompatApi21.describeException(e));
                    callbackWrapper.onFailure(e);
                    if (!onMainThread) {
                        QuickClient.reportRequest(detailModel);
                        return;
                    }
                    return;
                }
                // Losing the race means the timeout has already delivered, so this failure is only
                // recorded with -41601, logged and reported.
                QuickClient.recordResult(detailModel, -41601, PlaybackStateCompatApi21.describeException(e));
                if (callInner != null && callInner.request() != null && callInner.request().url() != null) {
                    Logger.w("QuickClient", "ignore this onFailure:%s,because has Timeout", callInner.request().url().toString());
                }
                if (!onMainThread) {
                    QuickClient.reportRequest(detailModel);
                }
            }

            @Override // okhttp3.Callback
            public void onResponse(@Nullable Call callInner, @Nullable Response response1) {
                QuickResponse<T> resp = null;
                boolean needReturn = false;
                if (completed.compareAndSet(false, true)) {
                    if (runnableArr[0] != null) {
                        handler.handler.removeCallbacks(runnableArr[0]);
                    }
                    // The type is taken from the original callback, not from the main-thread
                    // wrapper, whose generic interface need not carry the caller's type argument.
                    Type type = QuickClient.getCallbackType(callback);
                    IOException error = null;
                    try {
                        QuickClient.drainBody(response1, onMainThread);
                        Type canonicalType = $Gson$Types.canonicalize(type);
                        try {
                            // Business parsing is skipped once the QuickCall is marked timed out,
                            // which leaves resp null and falls through to the generic parser.
                            if (!quickCall.hasTimeout.get()) {
                                resp = QuickCallBizLogic.getInstance().parseResponse(response1, canonicalType, quickCall);
                            } else {
                                Logger.i("QuickClient", "async timeout  ignore processResponse");
                            }
                        } catch (NeedReturnException e) {
                            String reqUrl = "";
                            if (response1 != null && response1.request() != null && response1.request().url() != null) {
                                reqUrl = response1.request().url().toString();
                            }
                            Logger.i("QuickClient", "hit NeedReturnException:%s,url:%s ,return", e.getMessage(), reqUrl);
                            needReturn = true;
                        }
                        if (needReturn) {
                            return;
                        }
                        long beforeJson = SystemClock.elapsedRealtime();
                        // The Gson fallback runs only when business parsing returned nothing, and
                        // only that fallback's duration is stored as qcParseJsonCost.
                        if (resp == null) {
                            resp = QuickClient.this.parseResponse(response1, canonicalType);
                            if (detailModel != null) {
                                detailModel.qcParseJsonCost = SystemClock.elapsedRealtime() - beforeJson;
                            }
                        }
                    } catch (IOException e) {
                        resp = null;
                        error = e;
                    }
                    // A parsed response records its HTTP status code with an empty message before
                    // it is delivered.
                    if (resp != null) {
                        QuickClient.recordResult(detailModel, resp.raw.code(), "");
                        callbackWrapper.onResponse(resp);
                        if (!onMainThread) {
                            QuickClient.reportRequest(detailModel);
                            return;
                        }
                        return;
                    }
                    // Parse failures are recorded with -41500 and the IOException, which may be
                    // null, is handed to onFailure.
                    QuickClient.recordResult(detailModel, -41500, PlaybackStateCompatApi21.describeException(error));
                    callbackWrapper.onFailure(error);
                    if (!onMainThread) {
                        QuickClient.reportRequest(detailModel);
                        return;
                    }
                    return;
                }
                // A response arriving after the timeout is recorded with -41601 and its body is
                // closed so the connection is not left holding it.
                QuickClient.recordResult(detailModel, -41601, "");
                if (response1 != null && response1.body() != null) {
                    response1.body().close();
                }
                if (callInner != null && callInner.request() != null && callInner.request().url() != null) {
                    Logger.w("QuickClient", "ignore this onResponse:%s,because has Timeout", callInner.request().url().toString());
                }
                if (!onMainThread) {
                    QuickClient.reportRequest(detailModel);
                }
            }
        });
    }

    /**
     * Synchronous form of callAsync with no timeout race: it blocks in execute, and an IOException
     * from execute or from parsing propagates before anything is recorded or reported.
     */
    @Nullable
    public <T> QuickResponse<T> executeCall(@NonNull Call rawCall, @Nullable Type type, @NonNull QuickCall quickCall, @Nullable RequestDetailModel detailModel) throws IOException {
        long now;
        if (detailModel != null) {
            detailModel.prehandleQcApiStartTs = now = SystemClock.elapsedRealtime();
            if (detailModel.isQcRequest) {
                detailModel.prehandleApiStartTs = now;
            }
        }
        Response response = rawCall.execute();
        QuickResponse<T> quickResponse = null;
        try {
            QuickResponse<T> bizResponse = null;
            // The timeout flag set elsewhere on the QuickCall makes this skip business parsing and
            // go straight to the generic parser.
            if (!quickCall.hasTimeout.get()) {
                bizResponse = QuickCallBizLogic.getInstance().parseResponse(response, type, quickCall);
            } else {
                Logger.i("QuickClient", " hasTimeout ignore processResponse");
            }
            quickResponse = bizResponse;
        } catch (NeedReturnException e) {
            // Unlike callAsync, a NeedReturnException here is only logged and parsing continues
            // with the generic parser.
            Logger.e("QuickClient", " execute hit NeedReturnException:%s,url:%s", e.getMessage(), (response == null || response.request() == null || response.request().url() == null) ? "" : response.request().url().toString());
        }
        if (quickResponse == null) {
            long beforeJsonMsec = SystemClock.elapsedRealtime();
            QuickResponse<T> genericResponse = parseResponse(response, type);
            if (detailModel != null) {
                detailModel.qcParseJsonCost = SystemClock.elapsedRealtime() - beforeJsonMsec;
            }
            // Both branches record the HTTP status code and report the request before returning.
            recordResult(detailModel, genericResponse.raw.code(), "");
            reportRequest(detailModel);
            return genericResponse;
        }
        recordResult(detailModel, quickResponse.raw.code(), "");
        reportRequest(detailModel);
        return quickResponse;
    }

    @Nullable
    public QuickResponse parseResponse(@Nullable Response response, @Nullable Type type) throws IOException {
        Object body;
        // QuickResponse itself cannot be the target type; this is thrown before the try block, so
        // it escapes as IllegalArgumentException rather than as IOException.
        if (type == QuickResponse.class) {
            throw new IllegalArgumentException("Can't use generic type of <Response>, maybe you need <okhttp3.Response> ?");
        }
        Map<String, Object> extras = new HashMap<>();
        try {
            ResponseBody originBody = response.body();
            // For types other than ResponseBody and Response, the returned raw response gets a
            // FixedResponseBody built from the original content type and length, while the content
            // itself is read from originBody below.
            Response responseNeedRebuild = (type == ResponseBody.class || type == Response.class) ? response : response.newBuilder().body(new QuickCall.FixedResponseBody(originBody.contentType(), originBody.contentLength())).build();
            String errMsg = null;
            // A non-2xx status puts the body text into the bodyString slot and leaves body null,
            // whatever type was requested.
            if (!responseNeedRebuild.isSuccessful()) {
                errMsg = originBody.string();
                body = null;
            } else if (type == ResponseBody.class) {
                body = originBody;
            } else if (type == Response.class) {
                body = responseNeedRebuild;
            } else if (type != null && "byte[]".equals(type.toString())) {
                body = originBody.bytes();
            } else {
                Response rawResponse = responseNeedRebuild;
                int code = rawResponse.code();
                // Status 204, status 205 and a Void target produce a null body, and the original
                // body is closed without being read.
                if (code != HttpURLConnection.HTTP_NO_CONTENT && code != HttpURLConnection.HTTP_RESET && type != Void.class) {
                    String bodyString = originBody.string();
                    if (type == String.class) {
                        body = bodyString;
                    } else if (type == JSONObject.class) {
                        body = new JSONObject(bodyString);
                    } else if (type == JSONArray.class) {
                        body = new JSONArray(bodyString);
                    } else {
                        // Any other type, including a null type, is decoded by Gson from the full
                        // body string.
                        body = this.gson.fromJson(bodyString, type);
                    }
                } else {
                    originBody.close();
                    body = null;
                }
            }
            QuickResponse quickResponse = new QuickResponse(responseNeedRebuild, body, errMsg, null, extras);
            return quickResponse;
        } catch (JSONException | RuntimeException throwable) {
            throw new IOException(throwable);
        }
    }
}
