package com.valdanor.tormero.common.lifecycle

import android.app.Activity
import android.app.Application
import android.app.PddActivityThread
import android.os.Bundle
import app.lifecycle.AppStateListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows the app's activities: the app starts with its first activity, comes to the front when
 * one is visible again, goes to the background when none is, and exits when the last one is
 * destroyed. The listeners hear each change, and the latest resumed activity is kept.
 */
object AppLifecycleManager : Application.ActivityLifecycleCallbacks {
    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners while a forEach below is still
     * running.
     */
    @JvmField
    val lifecycleListeners: MutableList<AppStateListener> = CopyOnWriteArrayList()

    /**
     * Volatile because it is read off the main thread, for example by MecoApiProviderImpl.
     */
    @JvmField
    @Volatile
    var isForeground = false

    /**
     * createdCount counts activities created and not yet destroyed; startedCount counts those
     * started and not yet stopped.
     */
    private var createdCount = 0
    private var recreating = false
    private var startedCount = 0
    private var current: WeakReference<Activity>? = null

    init {
        // If no application is available when this object is first used, nothing is registered and
        // no callback ever arrives.
        PddActivityThread.getApplication()?.registerActivityLifecycleCallbacks(this)
    }

    /** This manager, under the names callers reach it by. */
    val instance: AppLifecycleManager
        get() = this

    val tracker: AppLifecycleManager
        get() = this

    val foreground: Boolean
        get() = isForeground

    /** The latest resumed activity that is still alive. */
    val activity: Activity?
        get() = current?.get()

    val currentActivity: Activity?
        get() = activity

    fun addListener(listener: AppStateListener) {
        // Adding a listener that is already there does nothing, so it is never called twice.
        if (!lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener)
        }
    }

    fun addAdapters(listener: AppStateListener) = addListener(listener)

    fun addLifecycleListener(listener: AppStateListener) = addListener(listener)

    fun register(listener: AppStateListener) = addListener(listener)

    fun unregister(listener: AppStateListener) {
        lifecycleListeners.remove(listener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val wasRecreating = recreating
        recreating = false
        // A start is reported only when the count goes from 0 to 1, and not when the last activity
        // was destroyed for a configuration change. Rotating the only activity therefore reports
        // no new start.
        if (createdCount++ == 0 && !wasRecreating) {
            lifecycleListeners.forEach { it.onAppStart() }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0) {
            isForeground = true
            lifecycleListeners.forEach { it.onAppFront() }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Stops without a matching start don't push the count below zero.
        if (startedCount > 0 && --startedCount == 0) {
            isForeground = false
            lifecycleListeners.forEach { it.onAppBackground() }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only the tracked activity clears it; destroying an older activity leaves the current one
        // in place.
        if (current?.get() === activity) {
            current = null
        }
        if (createdCount > 0 && --createdCount == 0) {
            // When the last activity goes for a configuration change, exit is not reported, and
            // the next create is not reported as a start.
            if (activity.isChangingConfigurations) {
                recreating = true
            } else {
                lifecycleListeners.forEach { it.onAppExit() }
            }
        }
    }
}
