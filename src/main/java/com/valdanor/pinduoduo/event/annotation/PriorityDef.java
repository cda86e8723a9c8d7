package com.valdanor.pinduoduo.event.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that holds an event priority; events of one url are queued and flushed per priority.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PriorityDef {
}
