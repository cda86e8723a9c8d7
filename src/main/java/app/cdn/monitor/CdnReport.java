/*
 * Sends per-attempt fetch failures as error reports and holds two ids used across the monitoring
 * code. bizId keys the finished report, and sampleRate is passed as the module of each error
 * report. reportFetchFailed applies its filters on the caller's thread, then does the string work
 * and submission on the Image executor. reportFetchResult adapts a final FetchEvent onto that same
 * path, while reportBlocked only writes a log line.
 */
package app.cdn.monitor;

import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.cdn.config.CdnConfig;
import app.cdn.strategy.AbControlManager;
import app.cdn.strategy.CdnConfigManager;
import app.cdn.strategy.StrategyManager;

import com.valdanor.basiccomponent.cdn.model.Backup;
import com.valdanor.basiccomponent.cdn.model.ExceptionCodeStrategy;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.core.track.api.pmm.PMMReportType;
import com.valdanor.core.track.api.pmm.params.ErrorReportParams;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CdnReport {

    /**
     * Passed as the error report module. A value of zero or less disables reportFetchFailed.
     */
    public static final int sampleRate;

    /**
     * A value above zero lets reportFinished queue the finished report.
     */
    public static final long bizId;

    static {
        // Both static blocks run in order during class initialization. If the config provider
        // yields no reader, initialization fails with a NullPointerException and neither constant
        // becomes usable.
        Objects.requireNonNull(CdnConfig.getProvider().getReader());
        bizId = 70150L;
    }

    static {
        Objects.requireNonNull(CdnConfig.getProvider().getReader());
        sampleRate = 30380;
    }

    /**
     * Uses the event's last connection stat, or none when the list is null or empty.
     */
    public static void reportFetchResult(String businessType, FetchEvent fetchEvent) {
        boolean cancel = fetchEvent.cancel;
        String fetchType = fetchEvent.fetchType;
        String url = fetchEvent.url;
        String redirectDomain = fetchEvent.redirectDomain;
        int errorCode = fetchEvent.errorCode;
        int count = fetchEvent.counter;
        Exception exception = fetchEvent.exception;
        List<ConnectionStat> connections = fetchEvent.connections;
        ConnectionStat info = null;
        if (connections != null && connections.size() > 0) {
            info = connections.get(connections.size() - 1);
        }
        reportFetchFailed(businessType, cancel, fetchType, url, redirectDomain, errorCode, count, exception, info);
    }

    /**
     * A domain that answered 403 or 451 refuses this client: the refusal is logged with the domain
     * and code, apart from the usual failure report.
     */
    public static void reportBlocked(String businessType, FetchEvent fetchEvent) {
        Logger.w("Cdn.CdnReport", "blocked, businessType:%s, domain:%s, errorCode:%d, url:%s", businessType,
                fetchEvent.domain, fetchEvent.errorCode, fetchEvent.url);
    }

    /**
     * Checks filters before queuing and sends nothing when sampleRate is zero or less, the attempt
     * was cancelled, neither the initialized flag nor openMarmot is set, or the code is in the
     * configured no-report list.
     */
    public static void reportFetchFailed(final String businessType, final boolean cancel,
                                         final String fetchType, final String originUrl,
                                         final String redirectDomain, final int errorCode,
                                         final int counter, final Exception exception,
                                         @Nullable final ConnectionStat connection) {
        if (sampleRate <= 0) {
            return;
        }
        if (cancel) {
            return;
        }
        if (AbControlManager.instance == null) {
            AbControlManager.instance = AbControlManager.InstanceHolder.instance;
        }
        AbControlManager abControlManager = AbControlManager.instance;
        final boolean isEnable = AbControlManager.initialized || abControlManager.openMarmot;
        if (!isEnable) {
            return;
        }
        Map<String, Backup> backupCache = StrategyManager.backupCache;
        ExceptionCodeStrategy exceptionCodeStrategy = CdnConfigManager.getInstance().exceptionCodeStrategy;
        if (exceptionCodeStrategy != null) {
            List<Integer> codeList = exceptionCodeStrategy.getNoReportMarmotCodeList();
            if (codeList != null && codeList.size() != 0 && codeList.contains(errorCode)) {
                return;
            }
        }
        // 业务监控
        final ThreadPoolDelegate instance = ThreadPoolDelegate.Holder.INSTANCE;
        final ThreadBiz Imagebiz = ThreadBiz.Image;
        instance.executor.executeReserved(Imagebiz, "CdnReport#fetchFailedReport", new Runnable() {
            @Override
            public void run() {
                try {
                    final String host = PlaybackStateCompatApi21.getHost(originUrl);
                    String netLibrary;
                    if (connection != null) {
                        netLibrary = connection.netLibrary;
                    } else {
                        netLibrary = "empty";
                    }
                    String connectionIp = "";
                    // Built only from the host followed by a colon and a space; nothing else is
                    // added to it here.
                    String result = host + ": ";// dns 解析结果
                    HashMap<String, String> tags = new HashMap<>(8);
                    tags.put("businessType", businessType);
                    tags.put("netLibrary", netLibrary);
                    tags.put("fetchType", fetchType);
                    tags.put("url", originUrl);// 原始的 url
                    tags.put("redirectDomain", redirectDomain);
                    tags.put("dns_result", result);// dns 解析结果
                    tags.put("requestCounter", String.valueOf(counter));
                    // For this one code, the exception's stack trace is attached, cut to its first
                    // 2000 characters. A null trace string is tagged as empty.
                    if (errorCode == -100221) {
                        String ocspStack;
                        String stackTrace = Log.getStackTraceString(exception);
                        if (stackTrace != null) {
                            int length = stackTrace.length();
                            if (length >= 2000) {
                                ocspStack = stackTrace.substring(0, 2000);
                            } else {
                                ocspStack = stackTrace;
                            }
                        } else {
                            ocspStack = "empty";
                        }
                        tags.put("ocspStack", ocspStack);
                    }
                    // When the connection cache has text for this URL, the IP is taken from
                    // between hostAddress= and cipherSuite. Everything up to the first slash is
                    // dropped, then :443 is removed, or :80 when :443 is absent. For example,
                    // hostAddress=name/A:443 directly before cipherSuite gives A.
                    String connect = ConnectionInfoCache.connectionCache.get(originUrl);
                    if (!TextUtils.isEmpty(connect)) {
                        tags.put("connection", connect);
                        int start = connect.indexOf("hostAddress=");
                        int end = connect.indexOf("cipherSuite");
                        if (start > -1 && end > -1 && start < end) {
                            connectionIp = connect.substring(start + "hostAddress=".length(), end);
                            if (!TextUtils.isEmpty(connectionIp)) {
                                int index = connectionIp.indexOf("/");
                                if (index != -1) {
                                    connectionIp = connectionIp.substring(index + 1);
                                }
                                if (connectionIp.contains(":443")) {
                                    connectionIp = connectionIp.replace(":443", "");
                                } else {
                                    connectionIp = connectionIp.replace(":80", "");
                                }
                                tags.put("connection_ip", connectionIp);
                            }
                        }
                    }

                    String errMsg = exception != null ? exception.toString() : "null exception";
                    ErrorReportParams.Builder builder = new ErrorReportParams.Builder();
                    builder.setModule(sampleRate);
                    builder.setErrorCode(errorCode);
                    builder.setErrorMsg(errMsg);
                    PMMReportType reportType = builder.reportType;
                    // customCode is set to the host only for API and resource error report types.
                    if (reportType == PMMReportType.API_ERROR_REPORT || reportType == PMMReportType.RESOURCE_ERROR_REPORT) {
                        builder.customCode = host;
                    }
                    builder.payload.put("url", host);
                    builder.payload.put("serverIp", connectionIp);
                    builder.extra = tags;
                    ErrorReportParams params = builder.build();
                    ITracker.PMMReport().reportError(params);
                } catch (Exception e) {
                    Logger.e("Cdn.CdnReport", "marmotTrack occur e:%s, stackInfo:%s", e.toString(), Log.getStackTraceString(e));
                }
            }
        });
    }
}
