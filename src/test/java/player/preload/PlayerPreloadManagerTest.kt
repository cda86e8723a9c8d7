package player.preload

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Callable

/**
 * The preload manager answers questions to the preloader on its own queue, behind the preloader's
 * set-up, and hands the answer back to the waiting caller; a failed question answers null.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerPreloadManagerTest {

    /**
     * The shared instance sets up its preloader off this thread. The loop polls every 10 ms for up
     * to 30 s; if set-up never ends, the tests go on with a null preloader.
     */
    private val manager = PlayerPreloadManager.getInstance().apply {
        // The first set-up in a test run can outlast the one-second wait of a question.
        val deadline = System.currentTimeMillis() + 30_000
        while (preloader == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    @Test
    fun aQuestionIsAnsweredOnTheQueueAfterTheSetUp() {
        // Without the player's library the preloader uses no url.
        assertEquals(false, manager.syncGetValue(UsedByPreloaderTask(manager, "https://video.example/a.mp4")))
        // This question is queued behind the set-up, so it sees the preloader and answers 3.
        assertEquals(3, manager.syncGetValue(Callable { if (manager.preloader != null) 3 else 0 }))
    }

    @Test
    fun aFailedQuestionAnswersNull() {
        assertNull(manager.syncGetValue<Any>(Callable { throw IllegalStateException("no answer") }))
    }
}
