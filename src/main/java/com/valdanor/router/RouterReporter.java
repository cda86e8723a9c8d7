package com.valdanor.router;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 路由事件上报
 */
public interface RouterReporter {
    /**
     * Invoked for a service lookup; the handler argument may be null.
     */
    void dummyService(@NonNull Class serviceClass, @Nullable String handler);
    /**
     * 启动Activity失败时调用。
     * @param intent 페이지전환Intent
     * @param e      오류
     */
    void startActivityFail(@NonNull Intent intent, @NonNull Exception e);
}
