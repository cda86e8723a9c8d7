package com.valdanor.pinduoduo.event

import app.common.KvStore
import com.tencent.mmkv.MMKV
import com.valdanor.pinduoduo.arch.foundation.Foundation
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.event.center.EventCenter
import com.valdanor.pinduoduo.event.dispatch.EventHandlerHolder
import com.valdanor.pinduoduo.event.dispatch.EventHandler
import com.valdanor.pinduoduo.event.dispatch.EventRequest
import com.valdanor.pinduoduo.event.dispatch.EventResponse
import com.valdanor.pinduoduo.event.thread.EventThreads
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The app's event reporting as its start sets it up, with the sender recording each batch. A test
 * that reports clicks waits here until they went out, so no flush of its own is left pending for
 * later tests of the process.
 */
class SentEvents(storeId: String) {

    val requests: MutableList<EventRequest> = Collections.synchronizedList(ArrayList())

    init {
        CommandCommands.application = RuntimeEnvironment.getApplication()
        KvStore.sDefault = MMKV.mmkvWithID(storeId)
        Foundation.init(RuntimeEnvironment.getApplication()) { "test-device" }
        // Every batch is recorded and answered at once as a success, with no network.
        EventHandlerHolder.eventHandler = EventHandler { request, callback ->
            requests.add(request)
            callback.onResponse(EventResponse(200, "{\"success\":true}"))
        }
        // Robolectric drops what the event thread still holds when a test ends, so a domain that an
        // earlier test of this process used may wait for a flush or a reply that never comes, or
        // back off after sends to no host: each starts afresh, on the thread that owns it.
        val fresh = CountDownLatch(1)
        EventThreads.eventThread.handler.post {
            for (domain in EventCenter.SingletonHolder.INSTANCE.domains.values) {
                domain.flushTask?.let { EventThreads.eventThread.handler.removeCallbacks(it) }
                domain.flushing = false
                domain.failureCount = 0
                domain.retryCount = 0
                domain.reset()
            }
            fresh.countDown()
        }
        // Waits for the reset before the constructor returns. The await result is ignored, so
        // after ten seconds setup goes on regardless.
        fresh.await(10, TimeUnit.SECONDS)
    }

    /** True once every element sn went out, moving the clock on for at most two minutes. */
    fun awaitElements(vararg pageElSns: Int): Boolean =
        pageElSns.all { sn -> await { it.eventTag.contains("page_el_sn=$sn") } != null }

    /** The first request sent that matches, moving the clock on for at most two minutes; null if none. */
    fun await(matches: (EventRequest) -> Boolean): EventRequest? {
        // Reads under the list's lock, since a synchronized list must be locked while it is
        // searched.
        fun found() = synchronized(requests) { requests.firstOrNull(matches) }
        // 120 steps of one simulated second make two minutes of clock. The 20 ms real sleep lets
        // the event thread run.
        for (i in 0 until 120) {
            found()?.let { return it }
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            Thread.sleep(20)
        }
        return found()
    }
}
