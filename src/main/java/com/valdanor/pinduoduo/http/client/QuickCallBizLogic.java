/*
 * Provides one shared QuickCallBizDelegate that forwards each call to a delegate registered
 * through setIquickCallBizDelegate. When none is set it falls back to defValue, to null, or to
 * doing nothing. The delegate and the initAttempted flag are static, so every caller shares them.
 * The first getDelegate call runs a one-time check that logs a missing delegate and, under an AB
 * switch, reports it. Later calls only log a warning while the delegate is still null. A delegate
 * registered after that first check still takes effect, because each forwarding call reads the
 * field anew.
 */
package com.valdanor.pinduoduo.http.client;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.pinduoduo.arch.http.api.Options;
import com.valdanor.pinduoduo.arch.quickcall.NeedReturnException;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.metrics.model.RequestDetailModel;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class QuickCallBizLogic implements QuickCallBizDelegate {
    /**
     * Set true by the first getDelegate call whether or not a delegate exists, so later calls skip
     * the missing-delegate check.
     */
    public static boolean initAttempted = false;
    /**
     * Implementation that every forwarding method reads on each call; null until
     * setIquickCallBizDelegate is called.
     */
    @Nullable
    public static QuickCallBizDelegate delegate = null;
    @NonNull
    public static QuickCallBizLogic instance = null;

    /**
     * Double-checked lazy creation under the class lock. The second null test stops two threads
     * that both saw null from each creating an instance.
     */
    @NonNull
    public static QuickCallBizLogic getInstance() {
        if (instance == null) {
            synchronized (QuickCallBizLogic.class) {
                if (instance == null) {
                    instance = new QuickCallBizLogic();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean getBooleanConfig(@NonNull String key, boolean defValue) {
        // Each forwarding method has this shape: fetch through getDelegate, which logs when it is
        // null, then forward, or else return a neutral result.
        QuickCallBizDelegate complete_quickCallBizDelegate = getDelegate();
        if (complete_quickCallBizDelegate != null) {
            return complete_quickCallBizDelegate.getBooleanConfig(key, defValue);
        } else {
            // With no delegate, the caller's default is the answer.
            return defValue;
        }
    }

    @Override
    public @Nullable Call interceptRequest(@NonNull Request request, @NonNull Options options) {
        QuickCallBizDelegate complete_quickCallBizDelegate = getDelegate();
        if (complete_quickCallBizDelegate != null) {
            return complete_quickCallBizDelegate.interceptRequest(request, options);
        } else {
            return null;
        }
    }

    @Override
    public void reportError(@Nullable String errMsg, @Nullable RequestDetailModel detail) {
        QuickCallBizDelegate complete_quickCallBizDelegate = getDelegate();
        if (complete_quickCallBizDelegate != null) {
            complete_quickCallBizDelegate.reportError(errMsg, detail);
        }
    }

    @Override
    public void release(@Nullable Object object) {
        QuickCallBizDelegate complete_quickCallBizDelegate = getDelegate();
        if (complete_quickCallBizDelegate != null) {
            complete_quickCallBizDelegate.release(object);
        }
    }

    @Override
    public @Nullable Call interceptResponse(@NonNull Request request, @NonNull Options options) {
        QuickCallBizDelegate complete_quickCallBizDelegate = getDelegate();
        if (complete_quickCallBizDelegate != null) {
            return complete_quickCallBizDelegate.interceptResponse(request, options);
        } else {
            return null;
        }
    }

    @Override
    public @Nullable QuickResponse parseResponse(@Nullable Response rb, @Nullable Type responseType, @Nullable QuickCall call) throws NeedReturnException, IOException {
        QuickCallBizDelegate complete_quickCallBizDelegate = getDelegate();
        if (complete_quickCallBizDelegate != null) {
            return complete_quickCallBizDelegate.parseResponse(rb, responseType, call);
        }
        // Without a delegate no parsed response is produced and no exception is thrown.
        return null;
    }

    /**
     * Replaces the static delegate shared by every caller; passing null clears it.
     */
    public void setIquickCallBizDelegate(@Nullable QuickCallBizDelegate bizDelegate) {
        delegate = bizDelegate;
    }

    /**
     * Returns the static delegate. On first use it runs the one-time check under this object's
     * lock, and the inner initAttempted test stops a thread that waited on the lock from repeating
     * it.
     */
    @Nullable
    public QuickCallBizDelegate getDelegate() {
        // 只尝试初始化一次
        if (!initAttempted) {
            SystemClock.elapsedRealtime();
            synchronized (this) {
                if (!initAttempted) { // 双重校验
                    try {
                        // Set before the null test, so the path through the thrown exception still
                        // counts as attempted.
                        initAttempted = true; // 标记为已尝试，以防重复初始化
                        // 未设置实现时按异常处理
                        if (delegate == null) {
                            // Thrown only to reach the catch block below, which handles a missing
                            // delegate like any other init error.
                            throw new NullPointerException();
                        }
                    } catch (Throwable e) {
                        // Reporting depends on an AB flag whose default is false; the log line
                        // below runs either way.
                        if (AbTest.instance().isFlowControl("ab_enable_report_reflect_throwable_for_C_biz", false)) {
                            HashMap<String, String> tags = new HashMap<>();
                            tags.put("scene", "getIquickCallBizDelegate");
                            tags.put("errorMsg", e.getMessage());
                            Objects.requireNonNull(ITracker.error());
                        }
                        Logger.i("QuickCallBizLogic", "getIquickCallBizDelegate e:%s", e.getMessage());
                    }
                }
            }
        }

        // Warns on every call while no delegate is set, not only the first.
        if (delegate == null) {
            Logger.w("QuickCallBizLogic", "warnning,iquickCallBizDelegate = null");
        }

        return delegate;
    }

}
