/*
 * Declares an empty class, used as a LogBatch.Builder constructor parameter type.
 */
package com.valdanor.pinduoduo.xlog.proto;

public class LogBatchAccess {}
