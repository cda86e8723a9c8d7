/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package com.valdanor.pinduoduo.pmm.metricsampling;

public class SamplingPlaceholder {

}
