/*
 * Bundle of the Application and the implementation classes the event module can plug in. EventLog,
 * EventReporter and EventStorage read fields with these names from EventServiceLoader.service and
 * instantiate them with newInstance, so a class set here needs an accessible no-arg constructor; a
 * null field makes them use a fallback.
 */
package com.valdanor.pinduoduo.event.init;

import android.app.Application;

import com.valdanor.pinduoduo.event.delegate.EventDelegateImpl;
import com.valdanor.pinduoduo.event.dispatch.EventHandler;
import com.valdanor.pinduoduo.event.gate.EventSwitch;
import com.valdanor.pinduoduo.event.log.LogDelegate;
import com.valdanor.pinduoduo.event.report.ReportDelegate;
import com.valdanor.pinduoduo.event.storage.EventStore;

public class EventModuleConfig {
  public Application application;

  public Class<? extends LogDelegate> logClass;
  public Class<? extends EventHandler> handlerClass;
  public Class<? extends EventStore> storageClass;
  public Class<? extends ReportDelegate> reporterClass;
  public Class<? extends EventDelegateImpl> eventDelegateClass;
  public Class<? extends EventSwitch> daoClass;
}
