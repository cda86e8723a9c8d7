package com.valdanor.pinduoduo.pmm.interceptor;

/**
 * Kinds of interceptors that may look at custom reports before they are sent
 * (PmmReporter.interceptors).
 */
public enum PMMInterceptorType {
}
