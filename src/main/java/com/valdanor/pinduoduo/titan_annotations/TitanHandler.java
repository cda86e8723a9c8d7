package com.valdanor.pinduoduo.titan_annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a long-link push handler: the business types it handles, the processes that receive its
 * pushes and whether a backup process may take them.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface TitanHandler {
    /**
     * Required, with no default. Under CLASS retention these values stay in the class files and
     * are not readable by reflection at run time.
     */
    int[] biztypes();

    TitanPushProcess[] pushMsgReceiveProc() default {};

    boolean pushProcBackUp() default false;
}
