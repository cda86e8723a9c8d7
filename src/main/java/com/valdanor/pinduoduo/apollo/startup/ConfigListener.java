package com.valdanor.pinduoduo.apollo.startup;

/**
 * Marker type; SaveToKvTask expects instances to be KvSaveCallback.
 */
public interface ConfigListener {
}
