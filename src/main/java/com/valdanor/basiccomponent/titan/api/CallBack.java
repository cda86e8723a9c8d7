package com.valdanor.basiccomponent.titan.api;

/**
 * The callback a task of the old protocol carries.
 */
@Deprecated
public interface CallBack {
}
