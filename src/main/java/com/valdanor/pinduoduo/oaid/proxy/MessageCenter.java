/*
 * Returns an IMessageCenter that the first instance() call fetches from AdapterImplContainer and
 * stores in a volatile static field, with the lookup retried for as long as it yields null.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.message.IMessageCenter;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class MessageCenter {
  @Nullable
  private volatile static IMessageCenter impl = null;

  private MessageCenter() {
  }

  public static IMessageCenter instance() {
    if (MessageCenter.impl == null) {
      MessageCenter.impl = AdapterImplContainer.getInstance(IMessageCenter.class);
    }
    return MessageCenter.impl;
  }
}
