package app.bridge;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.router.annotation.di.Provides;
import com.valdanor.pinduoduo.event.ServiceProvider;
import com.valdanor.pinduoduo.event.init.EventModuleConfig;

import app.event.appinfo.AppStatusChecker;
import app.event.delegate.EventDelegate;
import app.event.error.EventErrorListener;
import app.event.logger.EventLogDelegate;
import app.event.network.EventRequestHandler;
import app.event.storage.EventStore;

/**
 * 事件模块配置提供者
 * Event Module Config Provider
 * <p>
 * 通过 @Provides 注册为 ServiceProvider，提供事件模块的初始化配置
 * Registered as ServiceProvider via @Provides, provides the event module initialization configuration
 */
@Provides(ServiceProvider.class)
public class RouteProvider implements ServiceProvider {

    /**
     * 获取事件模块的初始化配置
     * Get event module initialization configuration
     * <p>
     * 配置内容 Configuration content:
     * 1. application - 应用上下文
     *                Application context
     * 2. eventDelegateClass - 事件委托类
     *                       Event delegate class
     * 3. reporterClass - 错误报告类
     *                  Error reporter class
     * 4. logClass - 日志记录类
     *             Logging class
     * 5. handlerClass - 请求处理类
     *                Request handler class
     * 6. storageClass - 存储类
     *                Storage class
     * 7. daoClass - 应用状态检查类
     *              App status checker class
     *
     * @return 事件模块配置 - Event module configuration
     */
    @NonNull
    @Override
    public EventModuleConfig getService() {
        // A new config on every call. The module receives classes, not instances, and the
        // application comes from CommandCommands.application.
        EventModuleConfig module = new EventModuleConfig();
        // 设置应用程序实例 - Set application instance
        module.application = CommandCommands.application;
        // 设置事件委托类 - Set event delegate class
        module.eventDelegateClass = EventDelegate.class;
        // 设置错误报告类 - Set error reporter class
        module.reporterClass = EventErrorListener.class;
        // 设置日志记录类 - Set logging class
        module.logClass = EventLogDelegate.class;
        // 设置请求处理类 - Set request handler class
        module.handlerClass = EventRequestHandler.class;
        // 设置存储类 - Set storage class
        module.storageClass = EventStore.class;
        // 设置应用状态检查类 - Set app status checker class
        module.daoClass = AppStatusChecker.class;
        // Every field is set before returning, so the module never sees a partly filled config.
        return module;
    }
}
