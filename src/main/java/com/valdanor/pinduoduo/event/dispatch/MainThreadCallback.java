/*
 * Wraps a ResponseCallback so the response is not delivered on the caller's thread. onResponse
 * returns at once after posting a Runnable to the handler of EventThreads.eventThread, and that
 * thread later calls the wrapped callback.
 */
package com.valdanor.pinduoduo.event.dispatch;

import com.valdanor.pinduoduo.event.thread.EventThreads;

public final class MainThreadCallback implements EventHandler.ResponseCallback {
  public final EventHandler.ResponseCallback wrapped;

  public MainThreadCallback(EventHandler.ResponseCallback wrapped) {
    this.wrapped = wrapped;
  }

  @Override
  public final void onResponse(final EventResponse response) {
    // Copied into a final local so the anonymous Runnable can capture it.
    final EventHandler.ResponseCallback callback = this.wrapped;
    EventThreads.eventThread.handler.post(
        new Runnable() {
          @Override
          public void run() {
            callback.onResponse(response);
          }
        });
  }
}
