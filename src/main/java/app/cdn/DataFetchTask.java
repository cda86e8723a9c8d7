/*
 * Downloads one resource for a business type, choosing a starting URL and then retrying along
 * other URLs as failures come in. The constructor passes the URL through CdnClient's shared
 * interceptors (redirect, free-flow, preheat, backup, IP downgrade). It records the outcome in the
 * event tracker's monitor params and fixes the attempt limit from CdnConfigManager. fetch() calls
 * the fetcher. On failure it classifies the error code, updates the per-domain failure counters in
 * FetcherRecordManager, and then either rewrites fetchUrl and calls itself again, or reports a
 * final event and rethrows. fetchCounter, errorCodes and requestedDomains carry state across these
 * recursive attempts.
 */
package app.cdn;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.cdn.interceptor.UrlRedirectInterceptor;
import app.cdn.monitor.BusinessKey;
import app.cdn.monitor.CdnEventListener;
import app.cdn.monitor.CdnMonitorParams;
import app.cdn.monitor.CdnReport;
import app.cdn.monitor.ConnectionStat;
import app.cdn.monitor.FetchEvent;
import app.cdn.monitor.FetchFailure;
import app.cdn.request.CdnFetcher;
import app.cdn.request.CdnOptions;
import app.cdn.stats.FetchCounters;
import app.cdn.stats.LoadCounters;
import app.cdn.strategy.CdnConfigManager;
import app.cdn.strategy.FetcherRecordManager;
import app.cdn.strategy.StrategyManager;
import network.util.CollectSkipList;

import com.valdanor.basiccomponent.cdn.NetDisconnectedException;
import com.valdanor.basiccomponent.cdn.model.Backup;
import com.valdanor.basiccomponent.cdn.model.CdnTotalStrategy;
import com.valdanor.basiccomponent.cdn.model.ExceptionCodeStrategy;
import com.valdanor.basiccomponent.cdn.model.RetryInfo;
import com.valdanor.basiccomponent.cdn.model.SpecialRetryInfo;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.http.exception.UnexpectedCodeException;

import net.calnovan.sampling.CdnTimeUtils;

import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFetchTask {

  public final Context context;

  public final String businessType;

  public final CdnFetcher dataFetcher;

  @NonNull
  public final CdnEventListener eventTracker;

  /**
   * elapsedRealtimeNanos at construction; passed into every event alongside each attempt's own
   * start time.
   */
  public final long createTimeNanos;

  /**
   * Host the request is meant for. When an attempt targets a downgrade domain, fetch() sends this
   * value as the Host header.
   */
  @NonNull
  public String host;

  /**
   * URL the next fetch() call requests; every retry branch overwrites it before recursing.
   */
  public String fetchUrl;

  /**
   * One entry per attempt, in order, with duplicates kept. Passed to the backup and IP lookups and
   * into every FetchEvent.
   */
  public final List<String> requestedDomains;

  /**
   * Maximum number of attempts, including the first.
   */
  public final int retryThreshold;

  /**
   * Can change after construction: fetch() creates a CdnOptions here when it needs to add a Host
   * header and none was given.
   */
  @Nullable
  public CdnOptions headers;

  /**
   * Incremented at the start of every attempt, so it equals the attempt number being made.
   */
  public int fetchCounter;

  /**
   * URL after the redirect stage and any firm-domain replacement; used as the fallback for several
   * retry paths.
   */
  public String redirectUrl;

  /**
   * Lets the one-time-code path retry at most once per task.
   */
  public boolean oneTimeRetryUsed;

  /**
   * Error code of every failed attempt, created on the first failure; certain codes in it make
   * later downgrades use redirectUrl.
   */
  public List<Integer> errorCodes;

  public boolean canceled = false;

  public long lastFetchCost = 0L;

  /**
   * When the request was cancelled, as an elapsedRealtimeNanos reading.
   */
  public long cancelTimeNanos;

  public DataFetchTask(
      @NonNull CdnClient client,
      @Nullable CdnFetcher fetcher,
      @Nullable String url,
      @Nullable CdnOptions headers
  ) {
    // Starts as the raw url and keeps the last value assigned before any exception in the
    // interceptor chain, so fetchUrl always gets a usable value.
    String optimalUrl = url;
    fetchCounter = 0;
    oneTimeRetryUsed = false;

    if (fetcher == null) {
      throw new IllegalArgumentException("dataFetcher must not be null!");
    }

    if (url == null) {
      throw new IllegalArgumentException("Remote resource originUrl must not be null!");
    }

    createTimeNanos = SystemClock.elapsedRealtimeNanos();

    // Host of the unmodified URL; matched against the special retry domain lists below.
    String originHost = PlaybackStateCompatApi21.getHost(url);

    dataFetcher = fetcher;
    context = client.context;
    businessType = client.businessType;
    this.headers = headers;
    BusinessKey loadSource = (BusinessKey) client.loadSource;
    // 传入请求选项时不分配新的 loadId
    long loadId = headers == null ? loadSource.idGenerator.getAndIncrement() : 0L;
    // The rest of the constructor and fetch() fill in this tracker's monitor params.
    eventTracker = new CdnEventListener(loadId, loadSource.businessType, loadSource.extra);

    long optimalFetcherUrlStart = SystemClock.elapsedRealtimeNanos();
    StringBuilder logInfo = new StringBuilder();
    logInfo.append("originUrl:").append(url).append("\n");
    boolean closePreheat = false;
    boolean freeFlow = false;
    try {
      // Redirect runs first, and host is taken from the redirected URL, not the original.
      redirectUrl = ((UrlRedirectInterceptor) CdnClient.urlResolver).redirect(url);
      host = PlaybackStateCompatApi21.getHost(redirectUrl);

      // Only hosts containing a hyphen go through replaceByFirmDomain; host is recomputed from the
      // result.
      if (host.contains("-")) {
        redirectUrl = StrategyManager.replaceByFirmDomain(host, redirectUrl);
        host = PlaybackStateCompatApi21.getHost(redirectUrl);
      }

      logInfo.append("redirectUrl:").append(redirectUrl).append("\n");
      // Free-flow takes precedence. Preheat is consulted only when free-flow declines, and
      // closePreheat becomes true only when preheat also declines.
      Pair<Boolean, String> pair = CdnClient.freeFlowStrategy.intercept(businessType, redirectUrl, host);
      if (pair.first) {
        freeFlow = true;
        optimalUrl = pair.second;
        logInfo.append("freeFlowUrl:").append(optimalUrl).append("\n");
      } else {
        pair = CdnClient.preheatStrategy.intercept(businessType, redirectUrl, host);
        if (pair.first) {
          closePreheat = false;
        } else {
          closePreheat = true;
          logInfo.append("close preheat, ");
        }
        optimalUrl = pair.second;
        logInfo.append("cdnFirmUrl:").append(optimalUrl).append("\n");
      }
      // pair holds the free-flow result, or the preheat result if free-flow declined; backup runs
      // only when that result was true. Example: free-flow declines and preheat accepts, so backup
      // rewrites the firm URL.
      if (pair.first) {
        pair = CdnClient.backupStrategy.intercept(businessType, optimalUrl, host);
        optimalUrl = pair.second;
        logInfo.append("backupUrl:").append(optimalUrl).append("\n");
      }

      // pair.first now comes from backup, or is the preheat false. If preheat declined, the
      // redirected URL is used. Otherwise the IP downgrade is tried, and redirectUrl is used if it
      // declines as well.
      if (!pair.first) {
        if (closePreheat) {
          optimalUrl = redirectUrl;
        } else {
          Pair<Boolean, String> ipDowngradePair =
              CdnClient.downgradeIpStrategy.intercept(businessType, optimalUrl, host);
          if (ipDowngradePair.first) {
            optimalUrl = ipDowngradePair.second;
          } else {
            optimalUrl = redirectUrl;
          }
        }
        logInfo.append("downgradeIpUrl:").append(optimalUrl).append("\n");
      }
    } catch (Exception e) {
      if (redirectUrl == null) {
        redirectUrl = url;
        host = PlaybackStateCompatApi21.getHost(url);
      }

      Logger.e("Cdn.DataFetchTask", "getOptimalFetcherUrl " +
              "originUrl:%s, occur e:%s", url, Log.getStackTraceString(e));
    }

    String optimalLog = logInfo.toString();
    // Stores the outcome flags and the origin and header hosts for later monitoring reports;
    // headerHost is the host as resolved above.
    eventTracker.closePreheat = closePreheat;
    CdnMonitorParams params = eventTracker.params;
    params.closePreheat = closePreheat;
    params.freeFlow = freeFlow;
    params.originUrl = url;
    params.originDomain = PlaybackStateCompatApi21.getHost(url);
    eventTracker.params.headerHost = host;
    Logger.d("Cdn.EventListener",
        eventTracker.businessType + " loadId:" + eventTracker.loadId + ", getOptimalFetcherUrl cost:"
            + CdnTimeUtils.elapsedMsSince(optimalFetcherUrlStart) + " ms, \n" + optimalLog);

    fetchUrl = optimalUrl;

    Map<String, Backup> backupMap = StrategyManager.backupCache;
    CdnTotalStrategy strategy = CdnConfigManager.getInstance().totalStrategy;
    // Default limit is 4 attempts. With config present, it is the configured retry threshold plus
    // one, overridden by the first special entry for platform 1 or 3 whose domain list contains
    // the original host. Example: a base threshold of 2 gives 3 attempts, and a matching special
    // entry of 5 gives 6.
    int threshold = 4;
    if (strategy != null) {
      RetryInfo retryInfo = strategy.getRetryInfo();
      if (retryInfo != null) {
        final int count = 1;
        threshold = retryInfo.getRetryThreshold() + count;
        List<SpecialRetryInfo> infoList = retryInfo.getSpecialRetryInfoList();
        if (infoList != null
                && infoList.size() != 0) {
          for (SpecialRetryInfo info : infoList) {
            if (info != null
                    && (info.getPlatform() == 1
                    || info.getPlatform() == 3)) {
              List<String> list = info.getDomainList();
              if (list != null
                      && list.contains(originHost)) {
                threshold = info.getRetryThreshold() + count;
                break;
              }
            }
          }
        }
      }
    }
    retryThreshold = threshold;

    requestedDomains = new ArrayList<>();

    // Tasks created with explicit options have parallel loading marked off in their monitor
    // params.
    if (headers != null) {
      CdnMonitorParams monitorParams = eventTracker.params;
      monitorParams.enableParallel = false;
      monitorParams.readParallelConfig = false;
    }
  }

  /**
   * Makes one attempt; on a retryable error it calls itself with a rewritten fetchUrl, so the
   * returned Response may come from a later attempt. Returns null only if the fetcher returned
   * null without throwing.
   */
  @WorkerThread
  public Response fetch() throws Exception {
    String url = this.fetchUrl;

    // Cancellation is checked only at the start of each attempt, before anything is counted.
    if (canceled) {
      throw new IOException("cdn Canceled");
    }

    FetchContext context = new FetchContext();
    context.startTimeNanos = SystemClock.elapsedRealtimeNanos();

    // The counter and domain list are updated before the request so that failed attempts are
    // counted too. context.url holds the host of this attempt's URL, not the full URL.
    fetchCounter += 1;
    context.url = PlaybackStateCompatApi21.getHost(url);
    context.counter = fetchCounter;

    requestedDomains.add(context.url);

    // For a downgrade domain, the Host header carries the real host. This mutates the task's
    // headers, so the header also goes out on later attempts.
    boolean downgradeDomain = StrategyManager.isDowngradeDomain(context.url);

    if (downgradeDomain) {
      if (headers == null) {
        headers = new CdnOptions();
      }
      headers.addOption("Host", host);
    }
    context.headers = headers;

    String loadStart = eventTracker.businessType + " load start, loadId:" + eventTracker.loadId
        + ", fetchType:sync, counter:" + context.counter;
    Logger.i("Cdn.EventListener", downgradeDomain
        ? loadStart + ", downgradeIp headerHost:" + eventTracker.params.headerHost + ", fetchUrl:" + url
        : loadStart + ", fetchUrl:" + url);
    CdnMonitorParams params = eventTracker.params;
    // firstDomain keeps only the host of the first attempt.
    if (params.firstDomain == null) {
      params.firstDomain = context.url;
    }
    // Downgrade hosts are stored under keys such as downgradeIp_2 for attempt 2, but only until
    // the params are marked reported.
    if (downgradeDomain) {
      String downgradeKey = "downgradeIp_" + context.counter;
      if (!params.reported) {
        if (params.extraInfo == null) {
          params.extraInfo = new HashMap<>(4);
        }
        params.extraInfo.put(downgradeKey, context.url);
      }
    }

    Response response;
    try {

      response = dataFetcher.fetch(url, context.headers);
      // A status of 400 or higher is closed and turned into an exception, so it goes through the
      // same handling as network errors.
      if (response != null && response.code() >= 400) {
        response.close();
        throw new UnexpectedCodeException(response.code(), response.message());
      }

    } catch (Exception e) {
      // Checks run in order: no network ends the load first, then the attempt limit, then ignored
      // codes. Only after these is the failure recorded and a retry path chosen.
      Exception exception = CommandCommands.unwrapException(e);
      context.exception = exception;
      int errCode = CommandCommands.getErrorCode(exception);

      context.errorCode = errCode;

      if (errorCodes == null) {
        errorCodes = new ArrayList<>();
      }
      errorCodes.add(errCode);

      // With no network, the exception is wrapped and the load ends before the domain's failure is
      // recorded.
      if (!CollectSkipList.isNetworkConnected()) {
        exception = new NetDisconnectedException(exception);
        context.exception = exception;
        FetchEvent event = createFetchEvent("disconnected", url, context);
        eventTracker.reportFinished(event, " load failed, end for disconnected");
        throw exception;
      }

      // Example: with retryThreshold 4, the fourth failed attempt ends here whatever its code.
      if (context.counter >= retryThreshold) {
        FetchEvent event = createFetchEvent("limit_times", url, context);
        eventTracker.reportFinished(event, " load failed, end for limit times");
        throw exception;
      }

      // Configured ignore codes end the load, and 403 and 451 are also sent to
      // CdnReport.reportBlocked.
      if (isIgnoreError(errCode)) {
        FetchEvent event = createFetchEvent("ignore", url, context);
        Logger.e("Cdn.EventListener",
            eventTracker.businessType + " load failed, end for ignore" + eventTracker.buildLogMessage(event));
        if (event.errorCode == 403 || event.errorCode == 451) {
          CdnReport.reportBlocked(eventTracker.businessType, event);
        }
        eventTracker.reportFinished(event, null);
        throw exception;
      }

      //记录失败次数
      recordFetchFailed(context.url, errCode, exception.toString());

      // For downgrade codes, codes of 400 or higher also call dataFetcher.cleanup(). Without those
      // earlier codes, the retry URL is the backup URL from StrategyManager, else the IP URL, else
      // redirectUrl.
      if (StrategyManager.isDowngradeCode(context.errorCode)) {

        if (context.errorCode >= 400) {
          dataFetcher.cleanup();
        }

        StrategyManager manager = StrategyManager.getInstance();
        String retryUrl = redirectUrl;
        // 出现过这些错误码时直接使用 redirectUrl
        boolean useRedirectUrl = errorCodes != null && errorCodes.size() != 0
            && (errorCodes.contains(-100410) || errorCodes.contains(-100411)
            || errorCodes.contains(-100409) || errorCodes.contains(-100412));
        if (useRedirectUrl) {
          Logger.i("Cdn.StrategyManager", "requestedDomainList:" + requestedDomains.toString()
              + ", downgrade but use redirectUrl:" + retryUrl);
        } else {
          Pair<Boolean, String> pair =
              manager.getBackupUrl(businessType, url, context.url, requestedDomains, host);
          if (pair.first) {
            retryUrl = pair.second;
          } else {
            Pair<Boolean, String> fallbackPair =
                manager.getIpUrl(url, context.url, requestedDomains, host);
            if (fallbackPair.first) {
              retryUrl = fallbackPair.second;
            }
          }
        }

        fetchUrl = retryUrl;
        FetchFailure fetchFailure = createReTryEvent("downgrade", url, retryUrl, context);
        eventTracker.reportFailed(fetchFailure, " load failed, downgrade retry");

        // Every call adds one to fetchCounter and the limit is checked first in the catch block,
        // so recursion depth never exceeds retryThreshold.
        return fetch();

      } else if (isUseHttpCode(errCode)) {

        String retryUrl = url;
        if (url.startsWith("https://")) {
          retryUrl = url.replace("https://", "http://");
        }

        fetchUrl = retryUrl;
        FetchFailure fetchFailure = createReTryEvent("switch_http", url, retryUrl, context);
        eventTracker.reportFailed(fetchFailure, " load failed, replace http retry");

        return fetch();

      } else if (isOneTimeCode(context.errorCode)) {
        // The second one-time code ends the load; the first retries the same fetchUrl unchanged.
        if (oneTimeRetryUsed) {
          FetchEvent event = createFetchEvent("one_time", url, context);
          eventTracker.reportFinished(event, " load failed, end for one time");
          throw exception;
        }

        oneTimeRetryUsed = true;
        FetchFailure fetchFailure = createReTryEvent("one_time", url, fetchUrl, context);
        eventTracker.reportFailed(fetchFailure, " load failed, one time retry");

        return fetch();

      } else if (isRemoveQueryCode(context.errorCode)) {
        dataFetcher.cleanup();

        String retryUrl = url;
        if (url.contains("?")) {
          int index = url.indexOf("?");
          if (index != -1) {
            retryUrl = url.substring(0, index);
          }
        }

        fetchUrl = retryUrl;
        FetchFailure fetchFailure = createReTryEvent("remove_query", url, retryUrl, context);
        eventTracker.reportFailed(fetchFailure, " load failed, remove query retry");

        return fetch();

      } else if (StrategyManager.isApnWapCode(context.errorCode)) {

        // APN/WAP codes retry on redirectUrl, leaving the interceptor-chosen host.
        fetchUrl = redirectUrl;
        FetchFailure fetchFailure = createReTryEvent("redirect_domain", url, fetchUrl, context);
        eventTracker.reportFailed(fetchFailure, " load failed, redirect domain retry");

        return fetch();
      }

      // Codes that match no rule end the load as unknown.
      FetchEvent event = createFetchEvent("unknown", url, context);
      eventTracker.reportFinished(event, " load failed, end for unknown");
      throw exception;
    }

    if (response != null) {

      // On success the domain is marked recovered, and the event is reported with code 200 and no
      // exception.
      FetcherRecordManager.markDomainRecovered(context.url);

      context.exception = null;
      context.errorCode = 200;

      FetchEvent event = createFetchEvent("success", url, context);
      // OkHttp returns -1 when the body length is unknown; the value is only logged.
      long size = response.body().contentLength();
      StringBuilder successLog = new StringBuilder()
          .append(eventTracker.businessType).append(" load success")
          .append(", loadId:").append(eventTracker.loadId)
          .append(", fetchType:").append(event.fetchType)
          .append(", counter:").append(event.counter)
          .append(", lately:").append(event.lately)
          .append(", total:").append(event.total)
          .append(", size:").append(size);
      if (eventTracker.closePreheat) {
        successLog.append(", closePreheat:").append(eventTracker.closePreheat);
      }
      successLog.append(", fetchUrl:").append(event.url)
          .append(", allDomains:").append(event.allDomains);
      List<ConnectionStat> connectionStats = event.connections;
      // Connection stats are logged only when there is exactly one per attempt; the last one
      // belongs to this successful attempt.
      if (connectionStats != null && connectionStats.size() == event.counter) {
        ConnectionStat lastStat = connectionStats.get(event.counter - 1);
        if (lastStat != null) {
          successLog.append(", ").append(lastStat);
        }
      }
      Logger.i("Cdn.EventListener", successLog.toString());
      eventTracker.reportFinished(event, null);
    }

    return response;
  }

  /**
   * Updates the per-domain counters in FetcherRecordManager, and downgrade domains are never
   * counted. Downgrade codes count toward disabling the domain, and APN/WAP codes toward disabling
   * its connectivity. For any other code only ensureDomainRecord runs.
   */
  private static void recordFetchFailed(String domain, int errorCode, String failedMsg) {
    Map<String, FetchCounters> domainStatusMap = FetcherRecordManager.domainRecords;
    if (StrategyManager.isDowngradeDomain(domain)) {
      return;
    }
    FetcherRecordManager.ensureDomainRecord(domain);
    if (StrategyManager.isDowngradeCode(errorCode)) {
      FetchCounters domainStatus = domainStatusMap.get(domain);
      if (domainStatus == null) {
        Logger.w("Cdn.FetcherRecord",
            "onFetchFailed domainStatus null, domain:%s, errorCode:%d, failedMsg:%s", domain,
            errorCode, failedMsg);
      } else {
        domainStatus.requestCount.incrementAndGet();
        int failedCount = domainStatus.requestCount.get();
        CdnTotalStrategy totalStrategy = CdnConfigManager.getInstance().totalStrategy;
        // Threshold is 5 when no total strategy is loaded; example: the fifth downgrade-code
        // failure sets enabled to false.
        if (failedCount >= (totalStrategy != null ? totalStrategy.getFailedCountThreshold() : 5)) {
          domainStatus.enabled.set(false);
          Logger.i("Cdn.FetcherRecord",
              "domain:%s downgrading, errorCode:%d, failedCount:%d, failedMsg:%s", domain,
              errorCode, domainStatus.requestCount.get(), failedMsg);
        }
      }
    } else if (StrategyManager.isApnWapCode(errorCode)) {
      Map<String, LoadCounters> connectiveStatusMap = FetcherRecordManager.connectiveRecords;
      // The connectivity record is created on the domain's first APN/WAP failure.
      if (connectiveStatusMap.get(domain) == null) {
        connectiveStatusMap.put(domain, new LoadCounters(domain));
      }
      LoadCounters connectiveStatus = connectiveStatusMap.get(domain);
      if (connectiveStatus == null) {
        Logger.w("Cdn.FetcherRecord",
            "onFetchFailed connectiveDomainStatus null, domain:%s, errorCode:%d, failedMsg:%s", domain,
            errorCode, failedMsg);
      } else {
        connectiveStatus.counter.incrementAndGet();
        int failedCount = connectiveStatus.counter.get();
        ExceptionCodeStrategy codeStrategy = CdnConfigManager.getInstance().exceptionCodeStrategy;
        int apnWapFailedCountThreshold;
        // A missing strategy or a threshold of zero or less falls back to 5.
        if (codeStrategy == null
            || (apnWapFailedCountThreshold = codeStrategy.getApnWapFailedCountThreshold()) <= 0) {
          apnWapFailedCountThreshold = 5;
        }
        if (failedCount >= apnWapFailedCountThreshold) {
          connectiveStatus.enabled.set(false);
          Logger.i("Cdn.FetcherRecord",
              "domain:%s close domain connective, errorCode:%d, failedCount:%d, failedMsg:%s", domain,
              errorCode, connectiveStatus.counter.get(), failedMsg);
        }
      }
    }
  }

  /**
   * This helper and the three after it return false when no exception-code strategy is loaded or
   * their list is null or empty. With no config, such errors fall through to the downgrade,
   * APN/WAP or unknown paths.
   */
  private static boolean isIgnoreError(int errorCode) {
    ExceptionCodeStrategy strategy = CdnConfigManager.getInstance().exceptionCodeStrategy;
    if (strategy == null) {
      return false;
    }
    List<Integer> ignoreCodeList = strategy.getIgnoreCodeList();
    return ignoreCodeList != null && ignoreCodeList.size() > 0 && ignoreCodeList.contains(errorCode);
  }

  private static boolean isUseHttpCode(int errorCode) {
    ExceptionCodeStrategy strategy = CdnConfigManager.getInstance().exceptionCodeStrategy;
    if (strategy == null) {
      return false;
    }
    List<Integer> useHttpCodeList = strategy.getUseHttpCodeList();
    return useHttpCodeList != null && useHttpCodeList.size() > 0 && useHttpCodeList.contains(errorCode);
  }

  private static boolean isOneTimeCode(int errorCode) {
    ExceptionCodeStrategy strategy = CdnConfigManager.getInstance().exceptionCodeStrategy;
    if (strategy == null) {
      return false;
    }
    List<Integer> justRetryCodeList = strategy.getJustRetryCodeList();
    return justRetryCodeList != null && justRetryCodeList.size() > 0 && justRetryCodeList.contains(errorCode);
  }

  private static boolean isRemoveQueryCode(int errorCode) {
    ExceptionCodeStrategy strategy = CdnConfigManager.getInstance().exceptionCodeStrategy;
    if (strategy == null) {
      return false;
    }
    List<Integer> removeQueryCodeList = strategy.getRemoveQueryCodeList();
    return removeQueryCodeList != null && removeQueryCodeList.size() > 0
        && removeQueryCodeList.contains(errorCode);
  }

  /**
   * Builds a terminal event with fetch type sync. The domain list given is the task's own list
   * covering all attempts so far.
   */
  public final FetchEvent createFetchEvent(String result, String url, @NonNull FetchContext context) {
    return new FetchEvent(context.startTimeNanos, createTimeNanos, result, "sync",
        canceled, lastFetchCost, context.counter, url, context.url, context.errorCode,
            context.exception, null, requestedDomains, host);
  }


  /**
   * Retry counterpart of createFetchEvent: it carries the new retryUrl instead of the domain list.
   */
  public final FetchFailure createReTryEvent(String result, String url, String retryUrl,
                                             @NonNull FetchContext context) {
    return new FetchFailure(context.startTimeNanos, createTimeNanos, result, "sync",
            canceled, lastFetchCost, context.counter, url, retryUrl, context.errorCode,
            context.exception, null, host);
  }
}
