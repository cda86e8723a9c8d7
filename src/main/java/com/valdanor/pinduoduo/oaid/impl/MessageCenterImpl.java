/*
 * Accepts messages in either sync or async mode and discards them, so nothing reaches any
 * listener.
 */
package com.valdanor.pinduoduo.oaid.impl;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.oaid.interfaces.message.IMessageCenter;
import com.valdanor.pinduoduo.oaid.interfaces.message.Message0;

public class MessageCenterImpl implements IMessageCenter {
  @Override
  public void send(@NonNull Message0 message, boolean sync) {}
}
