/*
 * Holds the implementation class each shell instantiates by reflection on first use. The shells
 * read these static fields only while their service is still null, so reassigning a field changes
 * the built implementation only if done before that first use.
 */
package app.shell;

import app.bridge.AppStateImpl;
import app.bridge.ConfigProvider;
import app.bridge.CoreHostImpl;
import app.bridge.FlowControlImpl;
import app.bridge.LoggerImpl;
import app.bridge.NoopReporter;
import app.bridge.NumberParserImpl;
import app.bridge.ThreadPoolBridge;
import app.media.player.shell.RtcService;

/**
 * 各接口的默认实现类
 */
public class ImplRegistry {
    /**
     * Each class here needs a public no-argument constructor, because the shells build it with
     * Class.newInstance; otherwise the shell logs the exception and stays without a service.
     */
    public static Class<? extends AppService> appServiceClass = CoreHostImpl.class;

    public static Class<? extends TaskService> taskClass = ThreadPoolBridge.class;

    public static Class<? extends FlowControlService> flowControlClass = FlowControlImpl.class;
    public static Class<? extends ListenerService> listenerClass = AppStateImpl.class;

    public static Class<? extends LoggerService> loggerClass = LoggerImpl.class;

    public static Class<? extends TrackerService> trackerClass = NoopReporter.class;

    public static Class<? extends NumberService> numberClass = NumberParserImpl.class;

    public static Class<? extends ExpConfigService> expConfigClass = ConfigProvider.class;

    /**
     * The real-time-call engine is not in this build, so no RTC service is registered.
     */
    public static Class<? extends RtcService> rtcServiceClass;

}
