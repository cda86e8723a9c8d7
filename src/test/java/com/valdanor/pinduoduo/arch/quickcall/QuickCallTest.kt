package com.valdanor.pinduoduo.arch.quickcall

import android.os.Looper
import com.valdanor.pinduoduo.network.quickcall.QuickResponse
import com.valdanor.pinduoduo.reporting.LocalServer
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuickCallTest {

    /**
     * The JSON reply's fields are read into these by name.
     */
    class Answer {
        var success = false
        /**
         * A JSON number read into Map<String, Any> comes back as a Double, so count is 2.0.
         */
        var result: Map<String, Any>? = null
    }

    /**
     * /broken answers with text that is no JSON. Every other path answers with success and a count
     * of 2.
     */
    private val server = LocalServer { if (it.path == "/broken") "not json" else """{"success":true,"result":{"count":2}}""" }

    @After
    fun tearDown() = server.stop()

    @Test
    fun aQuickCallSendsItsJsonBodyAndParsesTheAnswer() {
        val builder = QuickCall.newBuilder(server.url("/api/query?from=test"))
        // The map is sent as a JSON object body.
        builder.setJsonBody(mapOf("goods_id" to "42"))

        val response = QuickCall(builder).execute(Answer::class.java)!!

        assertTrue(response.isSuccessful)
        assertEquals(2.0, response.body!!.result!!["count"])
        val request = server.requests.single()
        assertEquals("/api/query", request.path)
        // The query string arrives apart from the path.
        assertEquals("from=test", request.query)
        assertEquals("""{"goods_id":"42"}""", request.text())
    }

    @Test
    fun anEnqueuedCallAnswersOnTheMainThread() {
        val answers = mutableListOf<Any?>()
        val builder = QuickCall.newBuilder(server.url("/api/async"))
        builder.setStringBody("""{"page":1}""")

        QuickCall(builder).enqueue(object : QuickCall.Callback2<Answer> {
            override fun onFailure(e: IOException?) {
                answers.add(e)
            }

            override fun onResponse(response: QuickResponse<Answer>?) {
                answers.add(Looper.myLooper() == Looper.getMainLooper())
                answers.add(response!!.body!!.success)
            }
        })
        // The answer reaches the callback through the main looper. The loop idles it until
        // something arrives or 10 s pass.
        val deadline = System.currentTimeMillis() + 10_000
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // true, true: the answer came on the main thread, and its body said success.
        assertEquals(listOf<Any?>(true, true), answers)
    }

    @Test
    fun anAnswerThatIsNoJsonFailsTheCallUnlessTextIsAsked() {
        // Asking for String gives the raw body, so no parsing can fail.
        val text = QuickCall(QuickCall.newBuilder(server.url("/broken"))).execute(String::class.java)!!

        assertEquals("not json", text.body)
        assertThrows(IOException::class.java) {
            QuickCall(QuickCall.newBuilder(server.url("/broken"))).execute(Answer::class.java)
        }
    }
}
