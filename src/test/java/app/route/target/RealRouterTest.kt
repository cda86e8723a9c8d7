package app.route.target

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.common.KvStore
import com.tencent.mmkv.MMKV
import com.valdanor.tormero.ui.NewPageActivity
import com.valdanor.tormero.web.WebFragment
import domain.DomainVerifier
import garnolix.core.KernelHost
import tormero.router.rewrite.PathRewriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RealRouterTest {

    /**
     * One application is shared by every route in a test, and rewriters receive it as their
     * target.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aRouteNameOpensItsNativePageWithTheQueryAsExtras() {
        (PlaybackStateCompatApi21.buildRouter("debug?from=push") as RealRouter).go(app)

        // nextStartedActivity takes the intent off the recorded queue, so each call sees the next
        // start or null.
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.valdanor.tormero.debug.ui.DebugActivity", started.component!!.className)
        // Each query pair becomes a string extra on the page's intent.
        assertEquals("push", started.getStringExtra("from"))
    }

    @Test
    fun aFullScreenAddressOpensItsWebPageInANewPage() {
        // This test builds the web page, so the kernel host and a store of its own are set before
        // routing.
        KernelHost.initMeco(app)
        KvStore.sDefault = MMKV.mmkvWithID("full_screen_test")
        (PlaybackStateCompatApi21.buildRouter("https://m.store.example/my-level.html?full_screen=true") as RealRouter).go(app)

        // The recorded intent is run through a real NewPageActivity so that the fragment it hosts
        // can be checked.
        val page = Robolectric.buildActivity(NewPageActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val web = page.supportFragmentManager.fragments.single() as WebFragment
        assertEquals("https://m.store.example/my-level.html?full_screen=true", web.url)
    }

    @Test
    fun registeredRewritersChangeTheRouteInTurnAndAnEmptyOneStopsIt() {
        // Records the target handed to each rewrite, which is the context given to go().
        val targets = mutableListOf<Any?>()
        val rename = object : PathRewriter {
            override fun rewritePath(target: Any?, path: String?): String? {
                targets.add(target)
                return path!!.replace("/old_debug", "/debug")
            }
        }
        val block = object : PathRewriter {
            override fun rewritePath(target: Any?, path: String?) = if (path!!.contains("blocked")) null else path
        }
        // interceptors is shared by every router and is cleared in finally, so other tests route
        // without these rewriters.
        RealRouter.interceptors.addAll(listOf(rename, block))
        try {
            (PlaybackStateCompatApi21.buildRouter("old_debug?from=push") as RealRouter).go(app)
            assertEquals("com.valdanor.tormero.debug.ui.DebugActivity", shadowOf(app).nextStartedActivity.component!!.className)
            // This is checked before the second route, which also passes through the renaming
            // rewriter.
            assertEquals(listOf<Any?>(app), targets)

            (PlaybackStateCompatApi21.buildRouter("debug?blocked=1") as RealRouter).go(app)
            // A rewriter that returns null stops the route, and no activity starts.
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            RealRouter.interceptors.clear()
        }
    }

    @Test
    fun addressesAreSortedIntoNativeWebAndComponentRoutes() {
        // The route kind depends only on the request's uri, so one router is reused by swapping
        // the uri.
        val router = RealRouter()
        // An .html path without a scheme becomes a component address under the web package.
        router.request.uri = android.net.Uri.parse("mobile/app-feedback.html")
        val component = router.buildRouter(app) as tormero.router.api.RouterRequestBuilder
        assertTrue(component is ComponentRoute)
        assertEquals("exampleapp://exampleappcomponent.example/com.valdanor.tormero.web/mobile/app-feedback.html", component.request.uri.toString())
        // a query after the page's name leaves it a web component route
        router.request.uri = android.net.Uri.parse("mobile/app-feedback.html?from=push")
        assertEquals("exampleapp://exampleappcomponent.example/com.valdanor.tormero.web/mobile/app-feedback.html?from=push",
            (router.buildRouter(app) as tormero.router.api.RouterRequestBuilder).request.uri.toString())

        router.request.uri = android.net.Uri.parse("https://m.store.example/a.html")
        assertTrue(router.buildRouter(app) is WebRoute)
        router.request.uri = android.net.Uri.parse("goods/detail")
        assertTrue(router.buildRouter(app) is NativeRoute)
        // A missing uri gives no route instead of throwing.
        router.request.uri = null
        assertNull(router.buildRouter(app))
    }

    @Test
    fun onlyWhitelistedWebAddressesPass() {
        // http and https on the store's domain pass. A host that only ends in the same letters, a
        // file: address and null are blocked.
        assertFalse(DomainVerifier.isBlocked("https://m.store.example/x"))
        assertFalse(DomainVerifier.isBlocked("http://store.example"))
        assertTrue(DomainVerifier.isBlocked("https://evilstore.example/"))
        assertTrue(DomainVerifier.isBlocked("file:///sdcard/a.html"))
        assertTrue(DomainVerifier.isBlocked(null))
    }
}
