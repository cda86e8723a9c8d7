/*
 * Builds HTTP requests on OkHttp, picks the Call that will run each one, and runs it with
 * per-request trace and timing reporting. A RequestBuilder2 collects the URL, headers, body,
 * Options and callback flags. The QuickCall constructor builds the Request, gives its
 * RequestDetailModel tag a trace id if it has none, and picks the Call: first the delegate's web
 * interceptResponse, then interceptRequest, then the shared default client. enqueue,
 * enqueueFireAndForget and execute run that single Call, either directly on the web fast path or
 * through the shared QuickClient. MainThreadCallback reposts results to a handler and stamps
 * timing fields on the trace as it does so. The static GSON, QuickClient and handler are shared by
 * every instance.
 */
package com.valdanor.pinduoduo.arch.quickcall;

import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.http.api.Options;
import com.valdanor.pinduoduo.arch.quickcall.cookie.ModuleType;
import com.valdanor.pinduoduo.foundation.util.UuidHelper;
import com.valdanor.pinduoduo.fastweb.FastWebModel;
import com.valdanor.pinduoduo.metrics.model.ConnectProfile;
import com.valdanor.pinduoduo.metrics.model.RequestDetailModel;
import com.valdanor.pinduoduo.network.quickcall.ExecutorSingleton;
import com.valdanor.pinduoduo.network.quickcall.FastWebRequestMonitor;
import com.valdanor.pinduoduo.network.quickcall.QuickCallRegistry;
import com.valdanor.pinduoduo.network.quickcall.QuickCallTask;
import com.valdanor.pinduoduo.network.quickcall.QuickCallback;
import com.valdanor.pinduoduo.network.quickcall.QuickClient;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;
import com.valdanor.pinduoduo.http.client.HttpClientHolder;
import com.valdanor.pinduoduo.http.client.QuickCallBizDelegate;
import com.valdanor.pinduoduo.http.client.QuickCallBizLogic;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import java.io.File;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;

public class QuickCall {

    /**
     * Content type for the bodies built by setStringBody and setJsonBody.
     */
    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json;charset=utf-8");

    static {
        MediaType.parse("application/x-www-form-urlencoded");
    }

    /**
     * No-op callback. It is the default callback of a new builder, and enqueueFireAndForget
     * installs it so that results are dropped.
     */
    public static final Callback2<Void> EMPTY_CALLBACK = new Callback2<Void>() {

        @Override
        public void onFailure(@Nullable IOException e) {
            //do nothing.
        }

        @Override
        public void onResponse(@Nullable QuickResponse<Void> response) {
            //do nothing.
        }
    };

    /**
     * Shared Gson instance. It is handed to the QuickClient and used by setJsonBody to serialize
     * maps.
     */
    public static final Gson GSON = new Gson();
    /**
     * One QuickClient shared by all QuickCalls. It runs the non-web async calls and parses
     * responses for execute.
     */
    public static final QuickClient executor = new QuickClient(GSON);
    /**
     * Handler passed to QuickClient.callAsync on both async non-web paths.
     */
    public static final ThreadHandler networkExecutor = ThreadPoolDelegate.Holder.INSTANCE.createMainHandler(ThreadBiz.Network);
    /**
     * Built once in the constructor. The accessor methods below still guard against null before
     * reading tags.
     */
    @Nullable
    public final Request request;
    public final boolean callbackOnMain;
    public final boolean fastWeb;
    public final long timeoutMillis;
    public final Options options;
    /**
     * The single Call chosen in the constructor. All three run methods use it, and an OkHttp Call
     * may be executed only once, so each QuickCall serves one request.
     */
    public final Call call;

    /**
     * Replaced by enqueue and enqueueFireAndForget. The copy constructor of RequestBuilder2 reads
     * it, so a backup call inherits the latest callback.
     */
    public Callback2 callback;
    /**
     * Set by execute when the timed wait on the worker thread runs out before the result arrives.
     */
    public AtomicBoolean hasTimeout = new AtomicBoolean(false);

    /**
     * Builds the request, copies the builder's flags, ensures a trace id, and then fixes the Call
     * in priority order: web fast call, delegate call, default client call.
     */
    public QuickCall(@NonNull RequestBuilder2 builder) {
        request = builder.requestBuilder.build();
        callbackOnMain = builder.callbackOnMain;
        fastWeb = builder.fastWeb;
        timeoutMillis = builder.timeoutMillis;
        options = builder.options.clone();
        callback = builder.callback;

        // Requests from the no-arg builder always carry this tag. A copied request carries
        // whatever tag it was given.
        RequestDetailModel traceInfo = request.tag(RequestDetailModel.class);
        String traceId = traceInfo != null ? traceInfo.traceId : "";
        boolean isEmptyTrace = TextUtils.isEmpty(traceId);
        // With no trace id, one is made as "qctrue" plus a uuid and cut to 32 characters. For
        // example, a 36-character uuid gives 42 characters, of which the first 32 are kept. With
        // no trace tag at all, the new id is only logged and never stored.
        if (isEmptyTrace) {
            //updateTraceId
            String sb = "qctrue" + UuidHelper.generateUuid();
            traceId = sb;
            if (sb.length() > 32) {
                traceId = sb.substring(0, 32);
            }
            if (traceInfo != null) {
                traceInfo.traceId = traceId;
                traceInfo.isQcRequest = true;
            }
        }
        if (isEmptyTrace) {
            Logger.i("QuickCall", "TraceId:%s url:%s", traceId, request.url());
        }

        // Copies the needCmt option into the per-API report flag and records the custom timeout on
        // the trace.
        if (traceInfo != null) {
            traceInfo.enableReportThisApi = options.needCmt;
            traceInfo.qcCustomTimeout = timeoutMillis;
        }


        Call fastCall = null;

        // The web fast path needs both extension_module_type equal to WEB and fastWeb set. The
        // delegate receives a copy of the request tagged with a fresh FastWebModel, which enqueue
        // later reads back from call.request() when it sets up a backup.
        if (TextUtils.equals(options.extensionMap.get("extension_module_type"), ModuleType.WEB.toString()) && fastWeb) {
            QuickCallBizLogic logic = QuickCallBizLogic.getInstance();
            Request.Builder fastWebRequestBuilder = request.newBuilder();
            fastWebRequestBuilder.tag(FastWebModel.class, new FastWebModel());
            Request fastWebRequest = fastWebRequestBuilder.build();
            QuickCallBizDelegate delegate = logic.getDelegate();
            if (delegate != null) {
                fastCall = delegate.interceptResponse(fastWebRequest, options);
            }
            if (fastCall == null) {
                Logger.e("QuickCall", "webfastCall is null! use default");
            }
        }


        // Used when the web path is off, there is no delegate, or interceptResponse returned null.
        if (fastCall == null) {
            QuickCallBizDelegate delegate = QuickCallBizLogic.getInstance().getDelegate();
            if (delegate != null) {
                fastCall = delegate.interceptRequest(request, options);
            }
        }
        // Last resort: the shared default client, created lazily with double-checked locking on
        // HttpClientHolder.
        if (fastCall == null) {
            Logger.w("QuickCall", "use DefaultCall");
            if (HttpClientHolder.instance == null) {
                synchronized (HttpClientHolder.class) {
                    if (HttpClientHolder.instance == null) {
                        HttpClientHolder.instance = new HttpClientHolder();
                    }
                }
            }
            fastCall = HttpClientHolder.instance.client.newCall(request);
        }
        call = fastCall;
    }


    /**
     * Like newBuilder, but it sets needCmt true, which the constructor copies into
     * enableReportThisApi. It also sets isSdk false and policy 3.
     */
    @NonNull
    public static RequestBuilder2 newFastBuilder(@NonNull String url) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.requestBuilder.url(url);
        builder.url = url;
        builder.options.isSdk = false;
        builder.options.needCmt = true;
        builder.options.policy = 3;
        return builder;
    }

    /**
     * Keeps the no-arg builder defaults: isSdk true, policy 1, needCmt false, callback on main,
     * timeout 0.
     */
    @NonNull
    public static RequestBuilder2 newBuilder(@NonNull String url) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.requestBuilder.url(url);
        builder.url = url;
        return builder;
    }

    /**
     * 异步请求，立即返回
     */
    public void enqueueFireAndForget() {
        getLogTag();

        // Fire-and-forget always discards the outcome, so the no-op callback is stored as well as
        // passed.
        callback = EMPTY_CALLBACK;

        // On the web path, the FastWebModel start time is stamped and the call is enqueued
        // directly without main-thread delivery. Otherwise QuickClient runs it with the configured
        // timeout and the trace.
        if (TextUtils.equals(options.extensionMap.get("extension_module_type"), ModuleType.WEB.toString()) && fastWeb) {
            FastWebModel fastWebModel = FastWebRequestMonitor.getFastWebModel(call);
            if (fastWebModel != null) {
                fastWebModel.startTime = SystemClock.elapsedRealtime();
            }

            call.enqueue(new QuickCallback(executor, EMPTY_CALLBACK, EMPTY_CALLBACK, false));
        } else {
            executor.callAsync(call, this, false, EMPTY_CALLBACK, networkExecutor, timeoutMillis, getTraceInfo());
        }

    }

    /**
     * 异步请求，有响应
     */
    public <T> void enqueue(@NonNull Callback2<T> callback) {
        getLogTag();

        // Stored before a backup builder is made, so that the backup copies this callback.
        this.callback = callback;

        if (TextUtils.equals(options.extensionMap.get("extension_module_type"), ModuleType.WEB.toString()) && fastWeb) {

            QuickCallBizDelegate delegate = QuickCallBizLogic.getInstance().getDelegate();
            boolean enableFastWebBackup = false;
            // A backup request is prepared only when the delegate's config flag is true. It
            // defaults to false when there is no delegate.
            if (delegate != null) {
                enableFastWebBackup = delegate.getBooleanConfig("ab_enable_backup_retry_request_62200", false);
            }
            if (enableFastWebBackup) {
                String urlPath = "";
                String url = "";
                HttpUrl httpUrl;
                if (request != null && (httpUrl = request.url()) != null) {
                    url = httpUrl.toString();
                }
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    Logger.e("UrlUtils", "url:%s parse null", url);
                } else {
                    urlPath = uri.getPath();
                    if (urlPath != null && !urlPath.startsWith("/")) {
                        urlPath = "/" + urlPath;
                    }
                }
                if (urlPath.endsWith(".html")) {
                    String traceId = getTraceId();
                    FastWebModel fastWebModel = FastWebRequestMonitor.getFastWebModel(call);
                    // The backup is made only for a primary call (not itself a backup) that has no
                    // custom timeout, a trace id and a FastWebModel.
                    if (timeoutMillis <= 0 && !TextUtils.isEmpty(traceId) && fastWebModel != null && !fastWebModel.isBackup) {
                        //主请求记录qc主请求的timeout标记
                        AtomicBoolean timeoutFlag = fastWebModel.timeoutFlag;
                        //重启一次请求，用于backup
                        RequestBuilder2 backupBuilder = new RequestBuilder2(this);
                        // The backup builder copies this call's request, flags, options and
                        // callback. The result is kept in QuickCallRegistry.quickCalls under the
                        // primary's trace id.
                        HashMap<String, QuickCall> backupCalls = QuickCallRegistry.quickCalls;
                        if (!TextUtils.isEmpty(traceId)) {
                            // The backup gets its own trace model with a "fastweb" plus uuid id,
                            // cut to 32 characters. This replaces the copied tag, so the backup's
                            // constructor finds an id and does not make a "qctrue" one.
                            RequestDetailModel backup = new RequestDetailModel();
                            String sb = "fastweb" + UuidHelper.generateUuid();
                            String backupTrackId = sb;
                            if (sb.length() > 32) {
                                backupTrackId = sb.substring(0, 32);
                            }
                            backup.traceId = backupTrackId;
                            backup.isQcRequest = true;
                            backupBuilder.requestBuilder.tag(RequestDetailModel.class, backup);
                            // Building the backup runs the same Call selection. Only a backup
                            // whose request carries a FastWebModel tag is marked isBackup, given
                            // the primary's timeoutFlag object so both share one flag, and
                            // registered.
                            QuickCall backupQuickCall = new QuickCall(backupBuilder);
                            Request backupRequest = backupQuickCall.call.request();
                            FastWebModel backupFastWebModel = backupRequest != null
                                    ? backupRequest.tag(FastWebModel.class) : null;
                            if (backupFastWebModel != null) {
                                backupFastWebModel.isBackup = true;
                                backupFastWebModel.timeoutFlag = timeoutFlag;

                                backupCalls.put(traceId, backupQuickCall);
                                Logger.i("FastWebQuickcallManager", "recordBackUpQuickcall:traceId:%s ,backupTrackId:%s", traceId, backupTrackId);
                            }
                        }
                    }
                }
            }
            Call fastCall = call;
            // 需要在主线程回调时包装一层
            Callback2 wrappedCallback = callbackOnMain ? new MainThreadCallback<T>(callback, null) : callback;
            fastCall.enqueue(new QuickCallback(executor, wrappedCallback, callback, callbackOnMain));
        } else {
            // The non-web path hands the call, the callback flag, the timeout and the trace to
            // QuickClient.
            executor.callAsync(call, this, callbackOnMain, callback, networkExecutor, timeoutMillis, getTraceInfo());
        }
    }

    /**
     * 同步请求，抛异常
     */
    @Nullable
    public <T> QuickResponse<T> execute(@Nullable Class<T> clazz) throws IOException {
        getLogTag();

        QuickResponse<T> responseResult = null;

        // The synchronous web path ignores timeoutMillis. It times the request on the
        // FastWebModel, parses the result, and puts the model into the response extras under
        // "fastWebDetailModel" before reporting. On IOException it records the message, reports,
        // and rethrows.
        if (TextUtils.equals(options.extensionMap.get("extension_module_type"), ModuleType.WEB.toString()) && fastWeb) {
            Type type = $Gson$Types.canonicalize(clazz);
            FastWebModel fastWebModel = FastWebRequestMonitor.getFastWebModel(call);
            if (fastWebModel != null) {
                fastWebModel.startTime = SystemClock.elapsedRealtime();
            }
            try {
                responseResult = executor.parseResponse(call.execute(), type);
                if (fastWebModel != null) {
                    fastWebModel.endTime = SystemClock.elapsedRealtime();
                    fastWebModel.statusCode = responseResult.raw.code();
                    Map extras = responseResult.extras;
                    if (extras != null) {
                        extras.put("fastWebDetailModel", fastWebModel);
                    }
                    FastWebRequestMonitor.getInstance().reportFastWeb(fastWebModel);
                }
                return responseResult;
            } catch (IOException io1) {
                if (fastWebModel != null) {
                    fastWebModel.endTime = SystemClock.elapsedRealtime();
                    fastWebModel.errorMessage = io1.getMessage();
                    FastWebRequestMonitor.getInstance().reportFastWeb(fastWebModel);
                }
                throw io1;
            }
        }

        Type type = $Gson$Types.canonicalize(clazz);
        CountDownLatch countDownLatch = new CountDownLatch(1);

        String traceId = getTraceId();
        RequestDetailModel reqDetail = getTraceInfo();

        // With no timeout, the request runs on the calling thread through QuickClient.executeCall.
        if (timeoutMillis <= 0) {
            //case1: 超时时间 <= 0，直接执行
            responseResult = executor.executeCall(call, type, this, reqDetail);
        } else {
            //case2: 超时时间 > 0，在线程池中执行并等待结果
            QuickResponse[] quickResponses = {null};
            IOException[] exceptions = {null};

            // The shared pool is created lazily. The singleton uses double-checked locking, and
            // the pool is created while holding the singleton's own lock.
            if (ExecutorSingleton.instance == null) {
                synchronized (ExecutorSingleton.class) {
                    if (ExecutorSingleton.instance == null) {
                        ExecutorSingleton.instance = new ExecutorSingleton();
                    }
                }
            }
            ExecutorSingleton executorSingleton = ExecutorSingleton.instance;
            ExecutorService executorService;
            synchronized (executorSingleton) {
                if (executorSingleton.executor == null) {
                    TimeUnit unit = TimeUnit.SECONDS;
                    SynchronousQueue<Runnable> queue = new SynchronousQueue<>();
                    ThreadFactory threadFactory = Util.threadFactory("Network#QuickCall-Dispather", false);
                    // No core threads, an unbounded maximum and a SynchronousQueue mean each task
                    // gets an idle thread or a new one at once. Idle threads exit after 60
                    // seconds.
                    executorSingleton.executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, unit, queue, threadFactory);
                }
                executorService = executorSingleton.executor;
            }
            Runnable runnable = new QuickCallTask(
                    this,
                    quickResponses,
                    type,
                    reqDetail,
                    countDownLatch,
                    exceptions
            );
            executorService.execute(runnable);
            try {
                // await returns false when the time runs out first. For example, with
                // timeoutMillis 3000 and a 5-second request, hasTimeout becomes true, and if the
                // slot is still empty the result is null and code 0 is recorded below.
                setHasTimeout(!countDownLatch.await(timeoutMillis, TimeUnit.MILLISECONDS));
                responseResult = quickResponses[0];
                // A worker exception is recorded as code -1 with its description and reported,
                // then rethrown, so the recording below is skipped.
                if (exceptions[0] != null) {
                    QuickClient.recordResult(reqDetail, -1, PlaybackStateCompatApi21.describeException(exceptions[0]));
                    QuickClient.reportRequest(reqDetail);
                    throw exceptions[0];
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Records the HTTP status, or 0 when there is no response, then reports the trace
            // once.
            if (responseResult != null) {
                QuickClient.recordResult(reqDetail, responseResult.raw.code(), "");
            } else {
                QuickClient.recordResult(reqDetail, 0, "");
            }
            QuickClient.reportRequest(reqDetail);
        }

        return responseResult;
    }

    /**
     * Returns the request's RequestDetailModel tag, or null if there is no request or no such tag.
     */
    @Nullable
    public final RequestDetailModel getTraceInfo() {
        return request != null ? request.tag(RequestDetailModel.class) : null;
    }

    @NonNull
    public final String getLogTag() {
        String url = "";
        HttpUrl httpUrl;
        if (request != null && (httpUrl = request.url()) != null) {
            url = httpUrl.toString();
        }
        return url + " | " + getTraceId();
    }

    /**
     * Returns "" when there is no trace tag, otherwise the tag's traceId as stored.
     */
    @Nullable
    public final String getTraceId() {
        RequestDetailModel reqDetail = request != null ? request.tag(RequestDetailModel.class) : null;
        return reqDetail != null ? reqDetail.traceId : "";
    }

    /**
     * Atomic, so a thread other than the one that set the flag can read it. Each change is logged.
     */
    public void setHasTimeout(boolean hasTimeout) {
        this.hasTimeout.set(hasTimeout);
        Logger.i("QuickCall", "setHasTimeout:%s", Boolean.valueOf(hasTimeout));
    }

    /**
     * Pairs each constant with the lowercase label returned by getStatus.
     */
    public enum FastWebStatus {

        FAST_WEB_TRUE("fast_web_true"),
        FAST_WEB_FALSE("fast_web_false");

        private String status;

        FastWebStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Pairs each constant with the lowercase label returned by getStatus.
     */
    public enum WebMultiActiveStatus {
        WEB_MULTI_ACTIVE_TRUE("web_multi_active_true"),
        WEB_MULTI_ACTIVE_FALSE("web_multi_active_false");

        private String status;

        WebMultiActiveStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * A body that reports a fixed content type and length but has no content. source() always
     * throws, so any attempt to read it fails.
     */
    public static class FixedResponseBody extends ResponseBody {

        public final MediaType contentType;
        public final long contentLength;

        public FixedResponseBody(MediaType contentType, long contentLength) {
            this.contentType = contentType;
            this.contentLength = contentLength;
        }

        @Override
        public long contentLength() {
            return contentLength;
        }

        @Nullable
        @Override
        public MediaType contentType() {
            return contentType;
        }

        @Nullable
        @Override
        public BufferedSource source() {
            throw new UnsupportedOperationException("Opening a transformed body is forbidden.");
        }
    }

    /**
     * Wraps a callback so that it runs through the handler's post. It stamps timing fields on the
     * trace before posting and again when the posted task runs, then reports the trace.
     */
    public static class MainThreadCallback<T> implements Callback2<T> {

        public static final ThreadHandler mainHandler = ThreadPoolDelegate.Holder.INSTANCE.createMainHandler(ThreadBiz.Network);

        public final Callback2<T> delegate;
        public final RequestDetailModel trace;

        public MainThreadCallback(@Nullable Callback2<T> delegate, @Nullable RequestDetailModel trace) {
            this.delegate = delegate;
            this.trace = trace;
        }

        @Override
        public void onResponse(@Nullable final QuickResponse<T> response) {
            // Stamped on the calling thread, so the difference from the stamp taken in run shows
            // the delay before the posted task ran.
            if (trace != null) {
                trace.handleRespBeforeQcCallbackTs = SystemClock.elapsedRealtime();
            }
            mainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (trace != null) {
                        trace.handleRespRealQcCallbackTs = SystemClock.elapsedRealtime();
                        trace.handleRespQcApiEndTs = SystemClock.elapsedRealtime();
                        // For requests marked as QuickCall requests, the QuickCall end time also
                        // becomes the API end time.
                        if (trace.isQcRequest) {
                            trace.handleRespApiEndTs = trace.handleRespQcApiEndTs;
                        }
                        trace.callbackStartTs = SystemClock.elapsedRealtime();
                        trace.qcCallbackOnMain = true;
                    }
                    // The delegate may be null. The trace is still reported after delivery, even
                    // when the trace itself is null.
                    if (delegate != null) {
                        delegate.onResponse(response);
                    }
                    QuickClient.reportRequest(trace);
                }
            });
        }

        /**
         * Same stamping, posting and reporting sequence as onResponse, but for failures.
         */
        @Override
        public void onFailure(@Nullable final IOException e) {
            if (trace != null) {
                trace.handleRespBeforeQcCallbackTs = SystemClock.elapsedRealtime();
            }
            mainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (trace != null) {
                        trace.handleRespRealQcCallbackTs = SystemClock.elapsedRealtime();
                        trace.handleRespQcApiEndTs = SystemClock.elapsedRealtime();
                        if (trace.isQcRequest) {
                            trace.handleRespApiEndTs = trace.handleRespQcApiEndTs;
                        }
                        trace.qcCallbackOnMain = true;
                        trace.callbackStartTs = SystemClock.elapsedRealtime();
                    }
                    if (delegate != null) {
                        delegate.onFailure(e);
                    }
                    QuickClient.reportRequest(trace);
                }
            });
        }
    }

    public static class RequestBuilder2 {

        public final Callback2 callback;
        public final Request.Builder requestBuilder;
        public final Options options;
        public String url;
        public boolean callbackOnMain = true;
        public boolean fastWeb = false;
        public long timeoutMillis = 0;

        /**
         * Attaches three tags: a new trace model, this options object, and a ConnectProfile.
         * Requests built from this constructor therefore always carry a trace model for QuickCall
         * to fill in.
         */
        public RequestBuilder2() {
            options = new Options();
            options.isSdk = true;
            options.policy = 1;
            options.needCmt = false;
            callback = EMPTY_CALLBACK;

            requestBuilder = new Request.Builder();
            requestBuilder.tag(RequestDetailModel.class, new RequestDetailModel());
            requestBuilder.tag(Options.class, options);
            requestBuilder.tag(ConnectProfile.class, new ConnectProfile());
        }

        /**
         * 根据已有的QuickCall复制请求参数
         *
         * @param quickCall 已有的QuickCall
         */
        public RequestBuilder2(@NonNull QuickCall quickCall) {
            requestBuilder = quickCall.request.newBuilder();
            callbackOnMain = quickCall.callbackOnMain;
            fastWeb = quickCall.fastWeb;
            options = quickCall.options;
            timeoutMillis = quickCall.timeoutMillis;
            callback = quickCall.callback;
        }

        /**
         * 设置追加HTTP Header
         *
         * @param key   key
         * @param value value
         */
        @NonNull
        public RequestBuilder2 addHeader(@NonNull String key, @NonNull String value) {
            requestBuilder.addHeader(key, value);
            return this;
        }

        /**
         * 使用Query String请求
         * 例如：www.example.com/api/aaa?key1=value1&key2=value2
         *
         * @param params 参数Map
         * @return Builder
         */
        @SuppressWarnings("unused")
        @NonNull
        public RequestBuilder2 setParams(@NonNull Map<String, String> params) {
            HttpUrl.Builder requestUrl = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestUrl.addQueryParameter(param.getKey(), param.getValue());
            }
            requestBuilder.url(requestUrl.build());
            return this;
        }

        /**
         * 转发请求体
         *
         * @param body 请求
         * @return Builder
         */
        @SuppressWarnings("unused")
        @NonNull
        public RequestBuilder2 setBody(@NonNull RequestBody body) {
            // Any body makes the request a POST, and a later call replaces the earlier body.
            requestBuilder.method("POST", body);
            return this;
        }

        /**
         * 使用String Body请求
         *
         * @param body Body
         * @return Builder
         */
        @SuppressWarnings("unused")
        @NonNull
        public RequestBuilder2 setStringBody(@NonNull String body) {
            // The string is sent with the JSON content type whatever its content.
            RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, body);
            return setBody(requestBody);
        }

        /**
         * 使用Json Body请求
         *
         * @param params 参数Map
         * @return Builder
         */
        @SuppressWarnings("unused")
        @NonNull
        public RequestBuilder2 setJsonBody(@NonNull Map<String, String> params) {
            // The map is serialized with the shared Gson, for example {k=v} gives {"k":"v"}.
            return setBody(RequestBody.create(JSON_MEDIA_TYPE, GSON.toJson(params)));
        }

    }

    /**
     * Empty interface that FileCallback extends.
     */
    @SuppressWarnings("all")
    public interface Marker {

    }

    /**
     * Told of a file download's outcome, see FileDownloadCallback.
     */
    public interface FileCallback extends Marker {
        void onFailure(IOException e);

        void onSuccess(File file);
    }

    /**
     * Result callback used on every request path. Both parameters are declared nullable, so
     * implementations must accept null.
     */
    @SuppressWarnings("WeakerAccess")
    public interface Callback2<T> {

        void onFailure(@Nullable IOException e);

        void onResponse(@Nullable QuickResponse<T> quickResponse);
    }
}
