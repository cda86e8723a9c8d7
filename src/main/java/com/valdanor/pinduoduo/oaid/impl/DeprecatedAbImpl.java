/*
 * Answers every flow-control query with the caller's default and ignores the key.
 */
package com.valdanor.pinduoduo.oaid.impl;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.oaid.interfaces.IDeprecatedAb;

public class DeprecatedAbImpl implements IDeprecatedAb {
  @Override
  public boolean isFlowControl(@NonNull String key, boolean defaultValue) {
    return defaultValue;
  }
}
