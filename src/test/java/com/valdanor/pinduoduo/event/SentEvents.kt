package com.valdanor.pinduoduo.event

import app.common.KvStore
import com.tencent.mmkv.MMKV
import com.valdanor.pinduoduo.arch.foundation.Foundation
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.event.dispatch.EventDispatcher2
import com.valdanor.pinduoduo.event.dispatch.EventHandler
import com.valdanor.pinduoduo.event.dispatch.EventResponse
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Collections

/**
 * The app's event reporting as its start sets it up, with the sender recording each batch. A test
 * that reports clicks waits here until they went out, so no flush of its own is left pending for
 * later tests of the process.
 */
class SentEvents(storeId: String) {

    val batches: MutableList<String> = Collections.synchronizedList(ArrayList())

    init {
        CommandCommands.application = RuntimeEnvironment.getApplication()
        KvStore.sDefault = MMKV.mmkvWithID(storeId)
        Foundation.init(RuntimeEnvironment.getApplication()) { "test-device" }
        EventDispatcher2.eventHandler = EventHandler { request, callback ->
            batches.add(request.eventTag)
            callback.onResponse(EventResponse(200, "{\"success\":true}"))
        }
    }

    /** True once every element sn went out, moving the clock on for at most two minutes. */
    fun awaitElements(vararg pageElSns: Int): Boolean {
        fun sent() = pageElSns.all { sn -> synchronized(batches) { batches.any { it.contains("page_el_sn=$sn") } } }
        for (i in 0 until 120) {
            if (sent()) return true
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            Thread.sleep(20)
        }
        return sent()
    }
}
