package com.valdanor.tormero.permission_compat

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.obtedor.util.FragmentPermissionRequester
import app.obtedor.util.PermissionCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionFragmentTest {

    private val answers = ArrayList<Triple<Int, Boolean, Boolean>>()
    private val callback = PermissionCallback { code, granted, rationale -> answers.add(Triple(code, granted, rationale)) }
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Null when the requester added no fragment.
     */
    private fun fragment() = activity.supportFragmentManager.findFragmentByTag("fragment_tag") as PermissionFragment?

    @Test
    fun aMissingPermissionIsAskedForAndTheCallerHearsTheUsersAnswerOnce() {
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        FragmentPermissionRequester(activity).requestPermissions(7, callback, *storage)

        val fragment = fragment()!!
        // Storage is asked for with the hint over the page.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.lt_permission_compat).visibility)
        // The fragment reports the caller's code 7, not the code its result arrives with.
        fragment.onRequestPermissionsResult(42, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        // A second result is not passed on: the caller hears once.
        fragment.onRequestPermissionsResult(42, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))

        // One permission refused makes the whole answer not granted, with no rationale.
        assertEquals(listOf(Triple(7, false, false)), answers)
        // The hint is hidden once the answer has come.
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.lt_permission_compat).visibility)
    }

    @Test
    fun grantedPermissionsAreAnsweredAtOnceWithoutAsking() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)

        // A permission granted beforehand is answered at once with true, and no fragment is added.
        FragmentPermissionRequester(activity).requestPermissions(3, callback, Manifest.permission.CAMERA)

        assertEquals(listOf(Triple(3, true, false)), answers)
        assertNull(fragment())
    }
}
