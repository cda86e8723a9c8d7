/*
 * Contract for asynchronous event handling: a handler receives a non-null request and answers
 * later by passing a non-null EventResponse to the supplied callback.
 */
package com.valdanor.pinduoduo.event.dispatch;

import androidx.annotation.NonNull;

public interface EventHandler {

  void handle(@NonNull EventRequest request, @NonNull ResponseCallback callback);

  public interface ResponseCallback {
    void onResponse(@NonNull EventResponse response);
  }
}
