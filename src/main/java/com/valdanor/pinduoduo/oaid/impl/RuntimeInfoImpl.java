/*
 * Always answers false to isTitanProcess, whatever process runs it.
 */
package com.valdanor.pinduoduo.oaid.impl;

import com.valdanor.pinduoduo.oaid.interfaces.IRuntimeInfo;

public class RuntimeInfoImpl implements IRuntimeInfo {
  @Override
  public boolean isTitanProcess() {
    return false;
  }
}
