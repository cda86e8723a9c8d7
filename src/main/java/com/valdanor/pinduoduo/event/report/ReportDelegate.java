/*
 * Back end that receives report codes along with a possibly null map of string details.
 */
package com.valdanor.pinduoduo.event.report;

import androidx.annotation.Nullable;

import java.util.Map;

public interface ReportDelegate {
  void report(int code, @Nullable Map<String, String> info);
}
