/*
 * Callback interface that receives one non-null EventData per onEvent call.
 */
package com.valdanor.pinduoduo.event.listener;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.event.model.EventData;

public interface EventListener {
  void onEvent(@NonNull EventData data);
}
