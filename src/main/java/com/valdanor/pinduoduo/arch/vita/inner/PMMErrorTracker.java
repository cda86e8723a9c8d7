/*
 * Reports component errors through the PMM error channel. The four-argument track builds the
 * report: the error code, the message and a component id derived from the key go into the payload
 * under module 100346, the extras map is attached, and the report is sent. The other overloads
 * pass this tracker and their arguments to ErrorTrackerHelper.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.track.ITracker;
import com.valdanor.core.track.api.pmm.params.ErrorReportParams;
import com.valdanor.pinduoduo.arch.vita.module.ErrorTracker;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.vita.module.helper.ErrorTrackerHelper;

import java.util.HashMap;
import java.util.Map;

public class PMMErrorTracker implements ErrorTracker {
    @Override
    public void track(@NonNull String compKey, int errorCode, @Nullable String errorMsg, @Nullable Map<String, String> map) {
        ErrorReportParams.Builder builder = new ErrorReportParams.Builder();
        builder.payload.put("errorCode", String.valueOf(errorCode));
        builder.setModule(100346);
        // A null message is stored as an empty string, so the payload always carries an errorMsg
        // entry.
        if (errorMsg == null) {
            errorMsg = "";
        }
        builder.payload.put("errorMsg", errorMsg);
        // The pageUrl key holds the component id that CompIdUtils derives from compKey, not a page
        // address.
        builder.payload.put("pageUrl", CompIdUtils.getCompId(compKey));
        // Null extras become a new empty map, so the builder is never given null extras.
        if (map == null) {
            map = new HashMap<>();
        }
        builder.extras = map;
        ITracker.PMMReport().reportError(builder.build());
    }

    @Override
    public void track(int errorCode) {
        ErrorTrackerHelper.trackCode(this, errorCode);
    }

    @Override
    public void track(int errorCode, String errorMsg) {
        ErrorTrackerHelper.trackCodeWithMessage(this, errorCode, errorMsg);
    }

    @Override
    public void track(int errorCode, String errorMsg, Map extras) {
        ErrorTrackerHelper.trackCodeWithExtras(this, errorCode, errorMsg, extras);
    }

    @Override
    public void track(String compKey, int errorCode) {
        ErrorTrackerHelper.trackNameWithCode(this, compKey, errorCode);
    }

    @Override
    public void track(String compKey, int errorCode, String errorMsg) {
        ErrorTrackerHelper.trackNameWithCodeAndMessage(this, compKey, errorCode, errorMsg);
    }
}
