/*
 * Retries a failing request in place, up to the retry count in its Options tag, and records each
 * attempt in the RequestDetailModel tagged on the call. Each pass of the loop is one attempt: it
 * appends an attempt record, then proceeds. On an IOException it stores the message on the current
 * attempt record and chains the exception onto the first failure. Once no retries are left, it
 * throws that first exception with the later ones suppressed.
 */
package network.http.interceptor;

import android.os.SystemClock;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.http.api.Options;
import com.valdanor.pinduoduo.metrics.model.RequestDetailModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    public RetryInterceptor() {
    }

    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Options options = request.tag(Options.class);
        Call currentCall = chain.call();
        RequestDetailModel call = null;
        if (!(currentCall == null || currentCall.request() == null)) {
            call = currentCall.request().tag(RequestDetailModel.class);
        }
        // Without Options there is exactly one attempt. With retryCnt 2 the loop makes at most
        // three attempts, with indexes 0, 1 and 2.
        int retryCnt = options == null ? 0 : options.retryCnt;
        if (call != null) {
            call.retryCount = retryCnt;
        }
        if (call != null) {
            // elapsedRealtime is monotonic, so this start time is not affected by changes to the
            // wall clock.
            call.slImptotalStartTs = SystemClock.elapsedRealtime();
        }
        IOException ioException = null;
        RequestDetailModel.RetryDetailModel retryDetailModel = null;
        // Starts at -1 so that the first increment gives the first attempt index 0.
        int retryIndex = -1;
        while (true) {
            retryIndex++;
            try {
                if (call != null) {
                    if (call.retryDetailModels != null) {
                        if (retryIndex == 0) {
                            // The list is emptied on the first attempt, so each record's position
                            // in the list equals its retry index. That equality lets the catch
                            // block find a record by currentRetryIndex.
                            call.retryDetailModels.clear();
                        }
                        RequestDetailModel.RetryDetailModel attemptModel = new RequestDetailModel.RetryDetailModel(call.traceId, retryIndex);
                        call.currentRetryIndex = retryIndex;
                        call.retryDetailModels.add(attemptModel);
                        Logger.i("RetryInterceptor", "addRetryDetailModel retryIndex:%d traceId:%s", Integer.valueOf(retryIndex), call.traceId);
                    }
                }
                return chain.proceed(request);
            } catch (IOException exception) {
                // The first failure becomes the exception that is finally thrown, and each later
                // failure is attached to it as suppressed.
                if (ioException == null) {
                    ioException = exception;
                } else {
                    ioException.addSuppressed(exception);
                }
                Call failedCall = chain.call();
                if (failedCall == null || failedCall.request() == null) {
                    retryDetailModel = null;
                } else {
                    RequestDetailModel detailModel = failedCall.request().tag(RequestDetailModel.class);
                    if (detailModel != null) {
                        int index = detailModel.currentRetryIndex;
                        // The size check covers an attempt that had no record added, for example
                        // when retryDetailModels was null at the time.
                        if (detailModel.retryDetailModels == null || index >= detailModel.retryDetailModels.size()) {
                            retryDetailModel = null;
                        } else {
                            retryDetailModel = detailModel.retryDetailModels.get(index);
                        }
                    } else {
                        retryDetailModel = null;
                    }
                }
                if (retryDetailModel != null) {
                    retryDetailModel.retryExceptionMsg = exception.getMessage();
                }
                Logger.e("RetryInterceptor", "retrycnt:%d", Integer.valueOf(retryCnt));
                // retryCnt counts the retries still left. When it reaches 0 the collected
                // exception is thrown; otherwise it is decremented and the loop tries again.
                if (retryCnt <= 0) {
                    throw ioException;
                }
                RequestBody requestBody = request.body();
                retryCnt--;
            }
        }
    }
}
