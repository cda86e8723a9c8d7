/*
 * Empty class; a CrashReportBatch.Builder constructor takes it as its only parameter.
 */
package com.valdanor.pinduoduo.crash.proto;

public class PlaceholderMessage {
}
