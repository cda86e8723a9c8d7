package com.valdanor.pinduoduo.marker;

/**
 * Empty marker interface.
 */
public interface Marker {
}
