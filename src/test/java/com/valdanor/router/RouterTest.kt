package com.valdanor.router

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Router state lives on Router itself, so entries added here stay for the rest of the run; each
 * test registers its own route name so no test relies on another's entry.
 */
@RunWith(RobolectricTestRunner::class)
class RouterTest {

    class PageActivity : Activity()

    class PageFragment : Fragment()

    class PageService : GlobalService

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aRouteNameWithAQueryOpensItsPageWithTheQueryAsExtras() {
        Router.routeTable["test_page"] = PageActivity::class.java.name

        // The repeated key "tag" arrives as a string array extra, while the single key "from"
        // stays a plain string.
        Router.build("test_page?from=push&tag=a&tag=b").go(app)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(PageActivity::class.java.name, started.component!!.className)
        // The page is started from the application context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals("push", started.getStringExtra("from"))
        assertArrayEquals(arrayOf("a", "b"), started.getStringArrayExtra("tag"))
    }

    @Test
    fun aFragmentRouteGivesANewFragmentAndNoIntent() {
        Router.routeTable["test_fragment"] = PageFragment::class.java.name

        val fragment = Router.build("test_fragment?id=7").getFragment(app) as PageFragment

        assertEquals("7", fragment.requireArguments().getString("id"))
        // A fragment route builds no intent.
        assertNull(Router.build("test_fragment").getIntent(app))
        // Each getFragment call builds a new instance.
        assertFalse(fragment === Router.build("test_fragment").getFragment(app))
    }

    @Test
    fun aServiceRouteGivesOneInstanceOfTheAskedType() {
        Router.routeTable["test_service"] = PageService::class.java.name

        val service = Router.build("test_service").getGlobalService(PageService::class.java)

        // The service is created once and then returned again; asking for a type it is not gives
        // null.
        assertSame(service, Router.build("test_service").getGlobalService(PageService::class.java))
        assertNull(Router.build("test_service").getGlobalService(Runnable::class.java))
    }

    @Test
    fun unknownRoutesResolveToNothing() {
        // This route is registered by the router itself, not by a test.
        assertTrue(Router.hasRoute("router_global_service_device"))
        assertFalse(Router.hasRoute("no_such_page"))
        assertNull(Router.build("no_such_page").getIntent(app))
        assertNull(Router.build("no_such_page").getGlobalService(PageService::class.java))
        // Going to an unknown route starts nothing and does not throw.
        Router.build("no_such_page").go(app)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
