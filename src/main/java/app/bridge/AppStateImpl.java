/*
 * Answers the listener service's state queries from app-wide flags and hands listener bookkeeping
 * to the ListenerServiceKt helpers, always passing this instance as the receiver.
 */
package app.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.tormero.common.lifecycle.AppLifecycleManager;
import com.valdanor.pinduoduo.appcore.debug.DebugHelper;

import app.shell.ListenerService;
import app.shell.ListenerServiceKt;

/**
 * 应用状态实现类
 * <p>
 * ListenerService 接口的实现：
 * - isEnabled(): 基于 AppLifecycleManager 的标志
 * - isActive(): 基于 DebugHelper
 * - 监听器的注册与移除委托给 ListenerServiceKt
 */
public class AppStateImpl implements ListenerService {


    @NonNull
    @Override
    public ServiceStatus getStatus() {
        // Each call builds a new ServiceStatus, and nothing is kept between calls.
        return new ServiceStatus();
    }

    @Override
    public boolean isReady() {
        // Readiness is whatever ListenerServiceKt.isActive computes for this instance.
        return ListenerServiceKt.isActive(this);
    }

    @Override
    public boolean isActive() {
        return DebugHelper.isDebug();
    }

    @Override
    public void addObserver(ServiceObserver observer) {
            ListenerServiceKt.addObserver(this, observer);
    }

    @Override
    public void addListener(ServiceListener listener) {
              ListenerServiceKt.addListener(this,listener);
    }

    @Override
    public boolean isEnabled() {
        // True only while the lifecycle manager reports that the app is not in the foreground.
        return !AppLifecycleManager.INSTANCE.isForeground;
    }

    @Nullable
    @Override
    public ServiceSnapshot getSnapshot() {
        // No snapshot is ever produced, so callers always get null.
        return null;
    }

    @Override
    public void removeListener(ServiceListener listener) {
             ListenerServiceKt.removeListener(this,listener);
    }
}
