package com.valdanor.pdd_av_fundation.pddplayer.renderv2.view

import android.os.Looper
import android.view.View
import app.player.render.view.FirstFrameDisplayListener
import gl.renderer.egl.GlRendererCallback
import gl.renderer.egl.GlThread
import gl.renderer.egl.NativeSurface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

@RunWith(RobolectricTestRunner::class)
class GLRenderSurfaceViewV2Test {

    /** The render thread's side, as the view sees it: what it was handed and asked. */
    private class RecordingThread : GlThread {
        var surface: NativeSurface? = null
        val calls = mutableListOf<String>()
        /**
         * Keeps the view it was attached to, for the identity checks below.
         */
        override fun attachView(view: WeakReference<NativeSurface>) { surface = view.get() }
        override fun detachView() {}
        override fun onPause() { calls += "surfaceDestroyed" }
        override fun onResume() {}
        override fun setSurfaceSize(width: Int, height: Int) { calls += "size $width x $height" }
        override fun getRenderer(): GlRendererCallback = object : GlRendererCallback {
            override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {}
            override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {}
            override fun onDrawFrame(gl: GL10) {}
        }
        override fun setPaused(paused: Boolean) {}
        override fun requestRender() { calls += "surfaceCreated" }
        /**
         * Queued events run inline, so whatever the view queues has run by the time its call
         * returns.
         */
        override fun queueEvent(runnable: Runnable) { runnable.run() }
    }

    @Test
    fun theViewHandsItsSurfaceToTheRenderThreadAndReportsTheFirstFrame() {
        val view = GLRenderSurfaceViewV2(RuntimeEnvironment.getApplication())
        val thread = RecordingThread()
        var displayed: View? = null
        val listener = FirstFrameDisplayListener { v, _, _ -> displayed = v }
        view.setVideoDisplayedListener(listener)
        // The thread is set before the surface exists, so every surface callback reaches it.
        view.setGLThread(thread)

        view.surfaceCreated(view.holder)
        view.surfaceChanged(view.holder, 0, 720, 1280)
        assertSame(view, thread.surface)
        assertSame(view.holder, thread.surface!!.nativeWindow)
        // Two size calls are expected: 0 x 0 first, then the real 720 x 1280 from surfaceChanged.
        // A check for a single size call would fail.
        assertEquals(listOf("surfaceCreated", "size 0 x 0", "size 720 x 1280"), thread.calls)

        // Enabling rendering is what leads to the first-frame report, which arrives once the main
        // looper is idled.
        view.setRenderEnabled(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(view, displayed)

        view.surfaceDestroyed(view.holder)
        // A destroyed surface pauses the render thread, recorded under "surfaceDestroyed".
        assertTrue(thread.calls.last() == "surfaceDestroyed")
    }
}
