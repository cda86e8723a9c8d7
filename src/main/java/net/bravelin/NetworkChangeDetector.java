package net.bravelin;

import com.valdanor.basiccomponent.connectivity.autodetect.NetworkChangeNotifierAutoDetect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络变化注册器
 */
public class NetworkChangeDetector {
    /**
     * 网络变化监听器列表
     */
    public final List<NetworkChangeNotifierAutoDetect.Observer> observers = new CopyOnWriteArrayList<>();
    /**
     * 单例实例
     */
    public static volatile NetworkChangeDetector instance;


}
