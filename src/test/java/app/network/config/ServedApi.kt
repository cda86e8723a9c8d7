package app.network.config

import android.os.Looper
import androidx.fragment.app.Fragment
import app.common.KvStore
import com.tencent.mmkv.MMKV
import com.valdanor.pinduoduo.reporting.LocalServer
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app's API hosts pointed at a local server that answers each request with [answer], over a
 * key-value store of its own; both are put back after the test.
 */
class ServedApi(private val storeId: String, answer: (LocalServer.Received) -> String) : ExternalResource() {

    /**
     * The server starts with the rule, so its url is known before before() runs.
     */
    val server = LocalServer { answer(it) }

    override fun before() {
        // A store under its own id keeps this test's writes, logIn among them, out of other tests'
        // stores.
        KvStore.sDefault = MMKV.mmkvWithID(storeId)
        val base = server.url("/")
        // Delegation keeps every other host of the default config; only the backup hosts point to
        // the local server.
        UrlConfigDelegate.delegate = object : ServerConfig by DefaultUrlConfig() {
            override fun getBackupHosts(): String = base
        }
    }

    override fun after() {
        server.stop()
        // A new default config is put back, not whatever was set before.
        UrlConfigDelegate.delegate = DefaultUrlConfig()
    }

    /** The two ids the pages take as a login. */
    fun logIn() {
        KvStore.sDefault.putString("KV_DDJB_PASS_ID", "pass-1")
        KvStore.sDefault.putString("KV_DUO_ID", "42")
    }

    /**
     * Shows the page in a new activity, then runs the main looper until [done] holds (the answers
     * come back on IO threads) or ten seconds pass.
     */
    fun <T : Fragment> open(page: T, done: (T) -> Boolean = { true }): T {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page, "page").commitNow()
        waitUntil { done(page) }
        return page
    }

    /** Runs the main looper until [done] holds or ten seconds pass. */
    fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        // Idling comes before the check, so work already posted to the main looper runs first. A
        // timeout does not fail here; the caller's assertions decide.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) break
            // The pause gives the IO threads time to answer.
            Thread.sleep(20)
        } while (System.currentTimeMillis() < deadline)
    }
}
