package com.valdanor.pinduoduo.apollo.startup;

/**
 * Marker type; SaveToKvTask expects instances to be ConfigBackupTask.
 */
public interface ConfigListener {
}
