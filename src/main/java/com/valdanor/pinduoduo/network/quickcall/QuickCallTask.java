/*
 * Runs one QuickCall synchronously and returns the outcome through shared one-slot arrays: the
 * response goes to results[0] and a failure to errors[0]. The latch is counted down in every case,
 * so a thread waiting on it can then read whichever slot was filled.
 */
package com.valdanor.pinduoduo.network.quickcall;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.metrics.model.RequestDetailModel;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;

import okhttp3.HttpUrl;

public class QuickCallTask implements Runnable {

    public final QuickCall call;
    public final QuickResponse[] results;
    public final Type responseType;
    public final RequestDetailModel converter;
    public final CountDownLatch latch;
    public final IOException[] errors;

    public QuickCallTask(QuickCall call, final QuickResponse[] results, Type responseType, RequestDetailModel converter, CountDownLatch latch, final IOException[] errors) {
        this.call = call;
        this.results = results;
        this.responseType = responseType;
        this.converter = converter;
        this.latch = latch;
        this.errors = errors;
    }

    @Override
    public void run() {
        try {
            // The logged cost covers the time from just before execution until the URL has been
            // read.
            long start = System.currentTimeMillis();
            results[0] = QuickCall.executor.executeCall(call.call, responseType, call, converter);
            HttpUrl url = call.request.url();
            Logger.i("QuickCall", "url:%s cost:%d", url != null ? url.toString() : "", System.currentTimeMillis() - start);

        } catch (IOException e) {
            errors[0] = e;
        } catch (RuntimeException e) {
            // Runtime failures are wrapped, so the waiting side only has to handle IOException.
            errors[0] = new IOException(e);
        } finally {
            // Done in finally, so a waiter is released even when execution throws.
            latch.countDown();
        }
    }
}
