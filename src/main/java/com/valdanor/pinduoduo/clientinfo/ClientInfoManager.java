package com.valdanor.pinduoduo.clientinfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners registered for changes of the client's information.
 */
public class ClientInfoManager {
    /**
     * Created when the class loads, so getInstance needs no lock and always returns this one
     * instance.
     */
    private static final ClientInfoManager INSTANCE = new ClientInfoManager();

    /**
     * Copy-on-write lets code walk the listeners while others register or remove, without taking a
     * lock.
     */
    public final List<Object> listeners = new CopyOnWriteArrayList<>();

    public static ClientInfoManager getInstance() {
        return INSTANCE;
    }
}
