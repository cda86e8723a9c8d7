package com.valdanor.tormero.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.KvStore
import app.network.config.DefaultUrlConfig
import app.network.config.UrlConfigDelegate
import app.network.config.ServerConfig
import com.tencent.mmkv.MMKV
import com.valdanor.pinduoduo.arch.foundation.Foundation
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.event.dispatch.EventHandlerHolder
import com.valdanor.pinduoduo.event.dispatch.EventHandler
import com.valdanor.pinduoduo.event.dispatch.EventResponse
import com.valdanor.pinduoduo.reporting.LocalServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * For the screen tests: the app's hosts point at a local server that answers each request with
 * what answer gives, on a fresh store; then the screen is waited for until it shows what it should.
 */
class ServedScreen(private val store: String, answer: (LocalServer.Received) -> String) : ExternalResource() {

    /**
     * answer is called once for each request the server receives.
     */
    val server = LocalServer { answer(it) }

    override fun before() {
        // what the app's start does
        CommandCommands.application = RuntimeEnvironment.getApplication()
        Foundation.init(RuntimeEnvironment.getApplication()) { "test-device" }
        // Each test class names its own store, so keys written by other classes do not show up.
        KvStore.sDefault = MMKV.mmkvWithID(store)
        val base = server.url("/")
        // Everything but the backup hosts comes from the default config; those point the app at
        // the local server.
        UrlConfigDelegate.delegate = object : ServerConfig by DefaultUrlConfig() {
            override fun getBackupHosts(): String = base
        }
        // The screens' click and impression events are taken as sent: they go to no stats host,
        // and leave no request pending for the tests that follow.
        EventHandlerHolder.eventHandler = EventHandler { _, callback -> callback.onResponse(EventResponse(200, "{\"success\":true}")) }
    }

    override fun after() {
        // An event domain left waiting by this screen's test is started afresh by SentEvents,
        // before any test that counts events.
        server.stop()
        // The default config is restored so later tests do not send to the stopped server.
        UrlConfigDelegate.delegate = DefaultUrlConfig()
    }

    /** The texts that the user sees under view. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Unlike StartApp's texts, blank texts are kept here.
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the main thread's work until condition holds, ten seconds at most. */
    fun waitUntil(condition: () -> Boolean) {
        // Each round sleeps 20 ms so the server thread can answer, then runs the queued
        // main-thread work; after ten seconds check throws "timed out".
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
