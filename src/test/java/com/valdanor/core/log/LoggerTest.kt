package com.valdanor.core.log

import android.util.Log
import com.valdanor.pinduoduo.logger.Log as AppLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    /**
     * ShadowLog keeps every line logged under a tag, in order, for the whole test.
     */
    private fun lines(tag: String) = ShadowLog.getLogsForTag(tag)

    @Test
    fun linesReachTheLogAtTheirLevelFormattedOnlyWithArguments() {
        Logger.i("LoggerTest", "loaded %d items from %s", 3, "cache")
        // With no arguments the message is not formatted, so a lone % is kept as written and does
        // not fail as a format specifier.
        Logger.w("LoggerTest", "100% done")
        Logger.e("LoggerTest", "read failed", IllegalStateException("disk"))
        // The older module's logger writes through the same Log, at info level.
        AppLog.info("LoggerTest", "old module %s", "says hi")

        val logged = lines("LoggerTest")
        assertEquals(listOf(Log.INFO, Log.WARN, Log.ERROR, Log.INFO), logged.map { it.type })
        assertEquals("loaded 3 items from cache", logged[0].msg)
        assertEquals("100% done", logged[1].msg)
        assertTrue(logged[2].msg.startsWith("read failed\njava.lang.IllegalStateException: disk"))
        assertEquals("old module says hi", logged[3].msg)
    }

    @Test
    fun aFormatThatDoesNotFitItsArgumentsIsLoggedAsWritten() {
        // String.format throws IllegalFormatConversionException for %d with a string, and the
        // logger falls back to the pattern itself.
        Logger.d("LoggerTest", "count=%d", "not a number")
        assertEquals("count=%d", lines("LoggerTest").single().msg)
    }
}
