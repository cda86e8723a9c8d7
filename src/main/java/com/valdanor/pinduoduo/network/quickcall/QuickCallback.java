/*
 * Wraps a QuickCall callback as an OkHttp callback that parses each response through the owning
 * QuickClient and hands exactly one outcome to the callback. When the call has a FastWebModel, the
 * model's shared completed flag decides whether this path still delivers; the model is reported
 * with finished true if it does and false if another path already finished the call. Without a
 * model, a fresh flag always lets the outcome through. Responses that arrive after the flag is
 * taken are not delivered, and their bodies are closed.
 */
package com.valdanor.pinduoduo.network.quickcall;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.internal.$Gson$Types;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.fastweb.FastWebModel;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class QuickCallback implements Callback {

    /**
     * Receives the single success or failure that this class delivers.
     */
    @NonNull
    public final QuickCall.Callback2 callback;
    /**
     * Passed to QuickClient.drainBody; when true the whole body is buffered before parsing.
     */
    public final boolean drainOnMain;
    /**
     * Supplies parseResponse, and through it the Gson instance used to turn the body into the
     * requested type.
     */
    public final QuickClient owner;

    /**
     * Used only to choose the parse type; when null, getCallbackType falls back to Object.class.
     */
    @Nullable
    public final QuickCall.Callback2 wrapper;

    public QuickCallback(@NonNull QuickClient owner, @NonNull QuickCall.Callback2 callback, @Nullable QuickCall.Callback2 wrapper, boolean drainOnMain) {
        this.owner = owner;
        this.callback = callback;
        this.wrapper = wrapper;
        this.drainOnMain = drainOnMain;
    }

    @Override // okhttp3.Callback
    public void onFailure(@Nullable Call call, @Nullable IOException e) {
        AtomicBoolean completed;
        FastWebModel fastWebModel = FastWebRequestMonitor.getFastWebModel(call);
        // A flag that starts false, so with no FastWebModel the compareAndSet below always
        // succeeds and the callback always runs.
        AtomicBoolean freshCompleted = new AtomicBoolean(false);
        if (fastWebModel != null) {
            fastWebModel.endTime = SystemClock.elapsedRealtime();
            fastWebModel.errorMessage = e.getMessage();
            completed = fastWebModel.completed;
        } else {
            completed = freshCompleted;
        }
        // Only the first path to flip the model's shared flag reports finished true and calls the
        // callback; a later failure is reported with finished false and otherwise dropped.
        if (completed.compareAndSet(false, true)) {
            if (fastWebModel != null) {
                fastWebModel.finished = true;
                FastWebRequestMonitor.getInstance().reportFastWeb(fastWebModel);
            }
            this.callback.onFailure(e);
            return;
        }
        if (fastWebModel != null) {
            fastWebModel.finished = false;
            FastWebRequestMonitor.getInstance().reportFastWeb(fastWebModel);
        }
    }

    @Override // okhttp3.Callback
    public void onResponse(@Nullable Call call, @Nullable Response response) {
        AtomicBoolean completed;
        // The type comes from the wrapper's directly implemented Callback2 interface, not from
        // callback: a wrapper implementing Callback2<Foo> yields Foo, and a null wrapper yields
        // Object.class.
        Type actualType = QuickClient.getCallbackType(this.wrapper);
        QuickResponse<Object> postResponse = null;
        IOException exception = null;
        try {
            // Buffering happens before parsing, so parseResponse reads from memory when
            // drainOnMain is true.
            QuickClient.drainBody(response, this.drainOnMain);
            Type canonical = $Gson$Types.canonicalize(actualType);
            // parseResponse turns JSON and runtime parse errors into IOException, so a malformed
            // body ends up in the failure branch below.
            postResponse = this.owner.parseResponse(response, canonical);
        } catch (IOException e) {
            exception = e;
        }
        FastWebModel fastWebModel = FastWebRequestMonitor.getFastWebModel(call);
        AtomicBoolean freshCompleted = new AtomicBoolean(false);
        if (postResponse != null) {
            if (fastWebModel != null) {
                fastWebModel.endTime = SystemClock.elapsedRealtime();
                fastWebModel.statusCode = postResponse.raw.code();
                completed = fastWebModel.completed;
                Map<String, Object> map = postResponse.extras;
                if (map != null) {
                    // Puts the timing model into the response extras so the receiver can read it;
                    // skipped when the response was built with null extras.
                    map.put("fastWebDetailModel", fastWebModel);
                }
            } else {
                completed = freshCompleted;
            }
            if (completed.compareAndSet(false, true)) {
                if (fastWebModel != null) {
                    fastWebModel.finished = true;
                    FastWebRequestMonitor.getInstance().reportFastWeb(fastWebModel);
                }
                this.callback.onResponse(postResponse);
                return;
            }
            if (fastWebModel != null) {
                fastWebModel.finished = false;
                FastWebRequestMonitor.getInstance().reportFastWeb(fastWebModel);
            }
            // The result arrived too late, so its body is closed instead of being delivered.
            Response raw = postResponse.raw;
            if (raw != null) {
                try {
                    ResponseBody rawBody = raw.body();
                    if (rawBody != null) {
                        rawBody.close();
                        Request request = raw.request();
                        if (request != null) {
                            Logger.w("QuickClient", "safeClose:%s", request.url());
                        }
                    }
                } catch (Throwable e) {
                    // A failure while closing is only logged and never reaches the callback.
                    Logger.e("QuickClient", "safeClose:%s", e.getMessage());
                }
            }
            return;
        }
        // Reached when parsing threw; the model records the exception message, or an empty string
        // when no exception was captured.
        if (fastWebModel != null) {
            fastWebModel.endTime = SystemClock.elapsedRealtime();
            fastWebModel.errorMessage = exception != null ? exception.getMessage() : "";
            completed = fastWebModel.completed;
        } else {
            completed = freshCompleted;
        }
        if (completed.compareAndSet(false, true)) {
            if (fastWebModel != null) {
                fastWebModel.finished = true;
                FastWebRequestMonitor.getInstance().reportFastWeb(fastWebModel);
            }
            // The callback receives the captured exception, which is null when parsing produced no
            // response and threw nothing.
            this.callback.onFailure(exception);
            return;
        }
        if (fastWebModel != null) {
            fastWebModel.finished = false;
            FastWebRequestMonitor.getInstance().reportFastWeb(fastWebModel);
        }
    }
}
