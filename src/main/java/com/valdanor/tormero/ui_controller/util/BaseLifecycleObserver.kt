/*
 * Logs the lifecycle events of whatever LifecycleOwner this observer is added to, with one
 * annotated method per event that the annotation-based dispatch calls. The start, resume, pause
 * and stop handlers pass StringHelper.logBuilderTo a builder that begins with the event name,
 * together with fragmentName and tag. The create and destroy handlers instead append fragmentName
 * into the builder and pass hashCode and tag to logBuilderInfo. The observer keeps no state beyond
 * its three constructor values.
 */
package com.valdanor.tormero.ui_controller.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.util.StringHelper

/** 基础的LifecycleObserver, 用于关联Activity或Fragment的生命周期 */
class BaseLifecycleObserver(
    private val tag: String,
    private val fragmentName: String,
    private val hashCode: Int
) : LifecycleObserver {
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun onStart() {
    StringHelper.logBuilderTo(
        StringHelper.builderFrom("onStart,class="), fragmentName,
        tag
    )
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun onResume(source: LifecycleOwner) {
    StringHelper.logBuilderTo(
        StringHelper.builderFrom("onResume,class="), fragmentName,
        tag
    )
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  fun onPause() {
    StringHelper.logBuilderTo(
        StringHelper.builderFrom("onPause,class="), fragmentName,
        tag
    )
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun onStop() {
    StringHelper.logBuilderTo(
        StringHelper.builderFrom("onStop,class="), fragmentName,
        tag
    )
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun onCreate() {
    StringHelper.logBuilderInfo(
        StringHelper.builderFrom("onCreate,class=").append(fragmentName).append(", hashCode="),
        hashCode, tag
    )
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy() {
    StringHelper.logBuilderInfo(
        StringHelper.builderFrom("onDestroy,class=").append(fragmentName).append(", "),
        hashCode, tag
    )
  }
}
