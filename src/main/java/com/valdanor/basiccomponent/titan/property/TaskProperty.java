package com.valdanor.basiccomponent.titan.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The defaults of a task wrapper class, read by TitanTaskWrapper into its properties.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TaskProperty {
    String host() default "";

    /**
     * path and cmdID have no default, so every annotated class must give both.
     */
    String path();

    /**
     * If not set, the long channel is on, the short channel is off, and auth is needed.
     */
    boolean shortChannelSupport() default false;

    boolean longChannelSupport() default true;

    int magic() default 0;

    int cmdID();

    int reserve() default 0;

    boolean sendOnly() default false;

    int serverProcessCost() default 0;

    int retryCount() default 0;

    boolean needAuth() default true;
}
