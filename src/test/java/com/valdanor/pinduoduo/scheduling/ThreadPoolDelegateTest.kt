package com.valdanor.pinduoduo.scheduling

import android.os.Looper
import com.valdanor.pinduoduo.threadpool.SubThreadBiz
import com.valdanor.pinduoduo.threadpool.ThreadBiz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ThreadPoolDelegateTest {
    /**
     * The delegate is a process-wide instance, so pools and handlers made in one test are still
     * there in the next.
     */
    private val pool = ThreadPoolDelegate.getInstance()

    /**
     * A task that never runs fails the test after five seconds instead of hanging it.
     */
    private fun await(latch: CountDownLatch) = assertTrue(latch.await(5, TimeUnit.SECONDS))

    @Test
    fun executeReservedAndDelayedTasksRunOffTheMainThread() {
        val done = CountDownLatch(3)
        val threads = mutableListOf<Thread>()
        val task = Runnable {
            // The tasks can run on different pool threads at once, so the list is guarded.
            synchronized(threads) { threads.add(Thread.currentThread()) }
            done.countDown()
        }
        pool.execute(ThreadBiz.BS, "test#execute", task)
        ThreadPoolDelegate.Holder.INSTANCE.executor.executeReserved(ThreadBiz.BS, "test#reserved", task)
        // Taken just before scheduling, so the elapsed time is a lower bound on the 200 ms delay.
        val start = System.nanoTime()
        pool.scheduleTask(ThreadBiz.BS, "test#delayed", task, 200)
        await(done)
        // The latch needs all three tasks, the delayed one included, so at least 200 ms must have
        // passed.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200))
        assertFalse(threads.contains(Looper.getMainLooper().thread))
    }

    @Test
    fun mainThreadPostsWaitForTheLooperAndCanBeRemoved() {
        val ran = mutableListOf<String>()
        pool.postToMain(ThreadBiz.BS, "test#main", Runnable { ran.add("now") })
        val later = Runnable { ran.add("later") }
        pool.postDelayed(ThreadBiz.BS, "test#later", later, 1000)
        // Under Robolectric, posts to the main looper run only when the test idles it.
        assertTrue(ran.isEmpty())
        // Running the looper now runs only due work; the 1000 ms post is not due yet.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("now"), ran)
        pool.removeCallbacks(later)
        // The clock moves past the 1000 ms delay, so the removed runnable would have run had it
        // still been queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("now"), ran)
    }

    @Test
    fun subBizPoolsAndHandlersAreSharedPerBizAndThreadsCarryTheirNames() {
        assertSame(pool.getSubThreadExecutor(SubThreadBiz.PlayerSdk), pool.getSubThreadExecutor(SubThreadBiz.PlayerSdk))
        assertNotSame(pool.getSubThreadExecutor(SubThreadBiz.PlayerSdk), pool.getSubThreadExecutor(SubThreadBiz.Base))
        assertSame(pool.getHandler(ThreadBiz.Home), pool.getHandler(ThreadBiz.Home))
        assertSame(Looper.getMainLooper(), pool.getHandler(ThreadBiz.Home).looper)
        // Unlike getHandler, createHandler gives a handler on a looper other than the main one.
        assertNotSame(Looper.getMainLooper(), pool.createHandler(ThreadBiz.BS).looper)

        // A one-element array lets the runnable hand the thread name back to the test.
        val name = arrayOfNulls<String>(1)
        val done = CountDownLatch(1)
        pool.newNamedThread(SubThreadBiz.Event, Runnable {
            name[0] = Thread.currentThread().name
            done.countDown()
        })
        await(done)
        // The thread name is "BS#" followed by the sub-biz name.
        assertEquals("BS#Event", name[0])
    }

    @Test
    fun subBizTaskQueuesRunTheirTasksInOrderOnOneThread() {
        val order = mutableListOf<Int>()
        val done = CountDownLatch(3)
        for (i in 1..3) {
            pool.subTask(SubThreadBiz.StartUpSingle, "test#queue", Runnable {
                synchronized(order) { order.add(i) }
                done.countDown()
            })
        }
        await(done)
        // Same-order completion shows one thread took the tasks in the order they were submitted.
        assertEquals(listOf(1, 2, 3), order)
    }
}
