/*
 * Callback for a changed config value, given with its possibly null previous value.
 */
package com.valdanor.router.risk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RiskUrlConfigListener {
    void onConfigChanged(@NonNull String newValue, @Nullable String oldValue);
}
