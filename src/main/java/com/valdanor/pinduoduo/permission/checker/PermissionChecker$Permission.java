package com.valdanor.pinduoduo.permission.checker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Permission definition.
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PermissionChecker$Permission {
}
