/*
 * Turns one report parameter object into a cache message and hands it to the reporter for upload.
 * It runs as a Runnable, typically on a worker thread. Reports with no type are dropped. API
 * reports are also dropped when their id is empty, contains a report host, or has a URL path
 * containing an entry of the filter list. Surviving reports must pass the reporter's sampling.
 * Reporter helpers then build headers, labels and numeric values, and the result is sent to the
 * type's path. Any throwable after the filter step is logged and reported as internal error 1001.
 */
package com.valdanor.pinduoduo.report;

import android.text.TextUtils;
import android.util.Pair;

import com.valdanor.core.log.Logger;
import com.valdanor.core.track.api.pmm.PMMReportType;
import com.valdanor.pinduoduo.cache.proto.CacheMeta;
import com.valdanor.pinduoduo.cache.proto.FloatValues;
import com.valdanor.pinduoduo.cache.proto.LongValues;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.pmm.utils.ApiReportFilter;
import com.valdanor.pinduoduo.report.config.ReportConfig;
import com.valdanor.pinduoduo.pmm.request.ReportRequestManager;

import report.params.ReportParams;

import network.util.CollectSkipList;

import java.net.URL;
import java.util.Map;

public final class PmmReportTask implements Runnable {

  public final PmmReporter transferUtil;
  public final ReportParams reportData;
  public final boolean useDefaultConfig;

  public PmmReportTask(
      PmmReporter transferUtil,
      ReportParams reportData,
      boolean useDefaultConfig) {
    this.transferUtil = transferUtil;
    this.reportData = reportData;
    this.useDefaultConfig = useDefaultConfig;
  }

  @Override
  public final void run() {
    final PmmReporter transferUtil = this.transferUtil;
    final ReportParams reportData = this.reportData;
    final boolean useDefaultConfig = this.useDefaultConfig;

    String requestId = reportData.id;
    PMMReportType reportType = reportData.type;
    // A report without a type is dropped silently, with nothing logged.
    if (reportType == null) {
      return;
    }

    // api report 过滤：空地址、上报服务自身的地址以及命中过滤列表的接口都不上报
    if (reportType == PMMReportType.API_REPORT) {
      ApiReportFilter.ApiReportFilterConfig filterConfig = ApiReportFilter.config;
      // Starts as true, so an API report with an empty id is filtered out; it only becomes false
      // once the id contains none of the three report hosts.
      boolean filtered = true;
      if (!TextUtils.isEmpty(requestId)) {
        ReportRequestManager requestManager = ReportRequestManager.getInstance();
        if (!requestId.contains(requestManager.getOriginHost())
            && !requestId.contains(requestManager.getPmmHost())
            && !requestId.contains(requestManager.getCmtHost())) {
          filtered = false;
          // If the id is not a parseable URL, for example one without a scheme, the exception is
          // logged and filtered stays false, so the report still goes on.
          try {
            if (filterConfig != null && !CommandCommands.isEmpty(filterConfig.apiFilterList)) {
              String path = new URL(requestId).getPath();
              for (String filterApi : filterConfig.apiFilterList) {
                if (path.contains(filterApi)) {
                  filtered = true;
                  break;
                }
              }
            }
          } catch (Throwable e) {
            Logger.e("PddReport.PMMTransferUtil", "isApiFiltered throw %s, api:%s", e.toString(), requestId);
          }
        }
      }
      if (filtered) {
        Logger.i("PddReport.PMMReport", "apiReport but url is filtered, url: " + requestId);
        return;
      }
    }

    int type = reportType.getType();
    int category = reportType.getCategory();

    try {
      // 经过抽样后判断是否进行上报
      Pair<Boolean, Integer> sample = transferUtil.isInSampling(type, transferUtil.buildReportKey(reportData), reportData.maxSize);
      // The second value of the pair is the restore ratio, which is later stored as the message
      // priority.
      if (!sample.first) {
        Logger.v("PddReport.PMMReport", "PMMReport sampling miss, idRawValue:%s, restore ratio:%d", requestId, sample.second);
        return;
      }
      Logger.v("PddReport.PMMReport", "PMMReport hit sampling, idRawValue:%s, restore ratio:%d", requestId, sample.second);

      // Interception only sees reports that passed both the filter and sampling.
      transferUtil.interceptReport(reportData);

      //构造上报的实例
      // The scalar fields are merged in from a plain message: the builder has no setters for
      // them. Zero values count as unset in the merge, which is also their default.
      CacheMeta scalars = new CacheMeta();
      scalars.type = type;
      scalars.level = category;
      //设置用户上报时间 timestamp
      scalars.timestamp = reportData.timestamp;
      scalars.priority = sample.second;
      // Because zero counts as unset in the merge, a zero timestamp or ratio leaves the field at
      // its default.
      CacheMeta.Builder cmtBuilder = CacheMeta.newBuilder().mergeFrom(scalars);

      //设置上报唯一标识
      if (!TextUtils.isEmpty(requestId)) {
        cmtBuilder.setName(requestId);
      }

      cmtBuilder.putHeaders("network", String.valueOf(CollectSkipList.getStatisticsNetType()));
      // The header is only added when the count is nonzero.
      if(reportData.retryCount != 0) {
        cmtBuilder.putHeaders("pageSn", String.valueOf(reportData.retryCount));
      }
      if(reportData.extraMessage != null) {
        cmtBuilder.putHeaders("pagePath", String.valueOf(reportData.extraMessage));
      }

      //设置上报维度标签
      Map<String, String> headers = transferUtil.sanitizeTags(
      reportData.tags,
      requestId,
      reportType == PMMReportType.CUSTOM_REPORT
      );
      // Only custom reports pass true as the flag to sanitizeTags; the label maps below always
      // pass false.
      cmtBuilder.putAllHeaders(headers);

      Map<String, String> extraTags = transferUtil.buildExtraTags(reportData);
      cmtBuilder.putAllLabels(transferUtil.sanitizeTags(extraTags, requestId, false));
      // Extras are put after the built extra tags, so on a shared key the value from extras
      // replaces the earlier one.
      cmtBuilder.putAllLabels(transferUtil.sanitizeTags(reportData.extras, requestId, false));

      Map<String, LongValues> longValuesMap = transferUtil.buildLongValues(reportData.longFields);
      cmtBuilder.putAllLongValues(longValuesMap);
      Map<String, FloatValues> floatValuesMap = transferUtil.buildFloatValues(reportData.floatFields, requestId);
      cmtBuilder.putAllFloatValues(floatValuesMap);

      // 添加前缀和后缀
      String monicaApiPrefix = null;
      String monicaApiPostfix = null;
      String nMonicaApiPath = reportData.type.getPath();
      if(!TextUtils.isEmpty(monicaApiPrefix) && !TextUtils.isEmpty(monicaApiPostfix)) {
        nMonicaApiPath = transferUtil.appendQueryParam(nMonicaApiPath, "app", monicaApiPrefix);
        nMonicaApiPath = transferUtil.appendQueryParam(nMonicaApiPath, "biz_side", monicaApiPostfix);
      }
      if (useDefaultConfig) {
        ReportConfig.getInstance();
      }
      // A forced upload adds p=6 only for API reports or types in category 3; other forced reports
      // keep the plain path.
      if (reportData.forceUpload
          && (reportType == PMMReportType.API_REPORT || reportType.getCategory() == 3)) {
        nMonicaApiPath = transferUtil.appendQueryParam(nMonicaApiPath, "p", "6");
      }

      // The prefix is added after the query parameters, so it only changes the front of the path,
      // not the appended parameters.
      String prefixUrl = transferUtil.getCallback().getUrlPrefix();
      if (!TextUtils.isEmpty(prefixUrl)) {
        String assembleApiPath = prefixUrl + nMonicaApiPath;
        nMonicaApiPath = assembleApiPath;
      }

      transferUtil.sendCmtData(nMonicaApiPath, cmtBuilder.build(), reportData.reportNow);
    } catch (Throwable e) {
      Logger.e("PddReport.PMMReport", "PMMReport throwable:%s, idRawValue:%s", e.toString(), requestId);
      // 1001 marks a failure inside this task; the report itself is lost, since it is neither
      // retried nor requeued here.
      transferUtil.reportInternalError(1001, e.toString() + ", id:" + requestId);
    }
  }
}
