/*
 * Listener with start and stop hooks that also extends ExceptionExtraProvider.
 */
package com.valdanor.pinduoduo.lifecycle;

import com.valdanor.pinduoduo.crash.callback.ExceptionExtraProvider;

public interface AppLifecycleListener extends ExceptionExtraProvider {

    void onStart();

    void onStop();
}
