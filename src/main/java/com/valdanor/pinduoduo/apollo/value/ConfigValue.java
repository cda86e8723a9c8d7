/*
 * Holds a mutable config value of any type together with an atomic boolean flag that starts false
 * and can be read and switched.
 */
package com.valdanor.pinduoduo.apollo.value;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ConfigValue<T> {

    public T value;

    public final AtomicBoolean flag = new AtomicBoolean(false);

    public ConfigValue(T value) {
        this.value = value;
    }

    public boolean isFlagSet() {
        return flag.get();
    }

    public void setFlag(boolean flag) {
        // Compare-and-set from the opposite value. For example, setFlag(true) on false succeeds.
        // If the flag already equals the argument, the call changes nothing.
        this.flag.compareAndSet(!flag, flag);
    }

}
