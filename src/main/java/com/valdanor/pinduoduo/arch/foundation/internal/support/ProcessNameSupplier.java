/*
 * Reports the current process name as found by Utils.getProcessName. It substitutes "UNKNOWN" when
 * that lookup yields null or an empty string.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import android.app.Application;
import android.text.TextUtils;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.Utils;

public final class ProcessNameSupplier implements Supplier {

    public final Application application;

    public ProcessNameSupplier(Application application) {
        this.application = application;
    }

    @Override
    public Object get() {
        String processName = Utils.getProcessName(application);
        // Because of this substitution, callers always receive a non-empty string.
        return TextUtils.isEmpty(processName) ? "UNKNOWN" : processName;
    }
}
