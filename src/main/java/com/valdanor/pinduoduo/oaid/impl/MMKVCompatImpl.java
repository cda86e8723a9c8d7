/*
 * Returns a new MMKVImpl for each module request and ignores the name and the multi-process flag.
 */
package com.valdanor.pinduoduo.oaid.impl;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.oaid.interfaces.mmkv.IMMKV;
import com.valdanor.pinduoduo.oaid.interfaces.mmkv.IMMKVCompat;

public class MMKVCompatImpl implements IMMKVCompat {
  @Override
  public IMMKV module(@NonNull String name, boolean multiProcess) {
    return new MMKVImpl();
  }
}
