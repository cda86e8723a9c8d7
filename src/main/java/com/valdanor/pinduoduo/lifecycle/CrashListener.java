/*
 * Declares only an onResume hook and extends ExceptionExtraProvider.
 */
package com.valdanor.pinduoduo.lifecycle;

import com.valdanor.pinduoduo.crash.callback.ExceptionExtraProvider;

public interface CrashListener extends ExceptionExtraProvider{
    void onResume();
}
