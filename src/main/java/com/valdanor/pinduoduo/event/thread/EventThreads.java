/*
 * Builds two dedicated ThreadHandlers when the class is first loaded: eventThread on the Event sub
 * handler thread and eventDbThread on the EventDB one, both created through ThreadPoolDelegate
 * under ThreadBiz.CS. MainThreadCallback delivers responses through eventThread.
 */
package com.valdanor.pinduoduo.event.thread;

import android.os.HandlerThread;

import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

public class EventThreads {
  public static final ThreadHandler eventThread;

  static {
    HandlerThread eventHandlerThread =
        ThreadPoolDelegate.Holder.INSTANCE.getSubHandlerThread(SubThreadBiz.Event, true);
    HandlerThread eventDbHandlerThread =
        ThreadPoolDelegate.Holder.INSTANCE.getSubHandlerThread(SubThreadBiz.EventDB, true);
    eventThread = ThreadPoolDelegate.Holder.INSTANCE.createHandler(ThreadBiz.CS, eventHandlerThread.getLooper(), true);
    eventDbThread = ThreadPoolDelegate.Holder.INSTANCE.createHandler(ThreadBiz.CS, eventDbHandlerThread.getLooper(), true);
  }

  /**
   * Declared after the static block yet assigned inside it; Java allows assigning a blank static
   * final there before its declaration, and it must be assigned exactly once.
   */
  public static final ThreadHandler eventDbThread;
}
