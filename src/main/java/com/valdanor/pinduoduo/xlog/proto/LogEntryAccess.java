/*
 * Declares an empty class, the parameter type of LogEntry.Builder's constructor.
 */
package com.valdanor.pinduoduo.xlog.proto;

public class LogEntryAccess {}
