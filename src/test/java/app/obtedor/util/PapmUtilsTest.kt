package app.obtedor.util

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PapmUtilsTest {

    @Test
    fun aReportBodyGzippedForUploadUnpacksToItselfAndBytesThatAreNotGzipGiveNull() {
        // Twenty repeats of the 39-byte object make a 780-byte body.
        val body = "{\"event\":\"page_view\",\"page_sn\":\"10001\"}".repeat(20).toByteArray()

        assertArrayEquals(body, PapmUtils.gunzip(PapmUtils.gzip(body)))
        // Bytes that are not gzip give null rather than an exception.
        assertNull(PapmUtils.gunzip(body))
    }
}
