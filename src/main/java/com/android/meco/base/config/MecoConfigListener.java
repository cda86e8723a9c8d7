package com.android.meco.base.config;

/**
 * Single-method callback registered with MecoConfigDelegate that receives an updated string value.
 */
public interface MecoConfigListener {
  void onUpdate(String newValue);
}
