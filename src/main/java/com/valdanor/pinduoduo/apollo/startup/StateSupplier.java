/*
 * Supplies the holder's kvStore on demand. Each get() reads the field at call time.
 */
package com.valdanor.pinduoduo.apollo.startup;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public final class StateSupplier implements Supplier {

  public final ConfigKvMap holder;

  @Override
  public final Object get() {
    return holder.kvStore;
  }

  public StateSupplier(ConfigKvMap holder) {
    this.holder = holder;
  }
}  // end class [StateSupplier]
