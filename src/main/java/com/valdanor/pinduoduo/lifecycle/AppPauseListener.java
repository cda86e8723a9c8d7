/*
 * Listener with a single pause hook, also extending ExceptionExtraProvider.
 */
package com.valdanor.pinduoduo.lifecycle;

import com.valdanor.pinduoduo.crash.callback.ExceptionExtraProvider;

public interface AppPauseListener extends ExceptionExtraProvider {
    void onPause();
}
