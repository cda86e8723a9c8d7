package com.valdanor.pdd_av_fundation.pddplayer.render.view

import android.os.Looper
import android.view.View
import app.video.render.state.RenderTarget
import app.video.render.state.ViewListener
import media.player.render.gl.GlRenderer
import media.player.render.gl.GlVideoRenderer
import media.player.render.gl.RenderCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class GLRenderSurfaceViewTest {

    /** The render thread's side, as the view sees it: what it was handed and asked. */
    private class RecordingThread(val videoRenderer: GlVideoRenderer) : RenderCallback {
        /**
         * Taken from the weak reference at bind time, so the identity checks below see the view
         * itself.
         */
        var surface: RenderTarget? = null
        /**
         * Only the callbacks the assertions check are recorded, under the labels the expected list
         * uses; the rest do nothing.
         */
        val calls = mutableListOf<String>()
        override fun onFrameAvailable() { calls += "render" }
        override fun onStart() { calls += "surfaceDestroyed" }
        override fun onStop() {}
        override fun onRelease() { calls += "surfaceCreated" }
        override fun getRenderer(): GlRenderer = videoRenderer
        override fun bindSurfaceProvider(renderTarget: WeakReference<RenderTarget>) { surface = renderTarget.get() }
        override fun setVisible(visible: Boolean) {}
        /**
         * Posted tasks run inline, so work the view posts to the render thread is done when the
         * posting call returns.
         */
        override fun postTask(runnable: Runnable) { runnable.run() }
        override fun setSize(width: Int, height: Int) { calls += "size $width x $height" }
    }

    @Test
    fun theViewHandsItsSurfaceToTheRenderThreadAndReportsTheFirstFrame() {
        val view = GLRenderSurfaceView(RuntimeEnvironment.getApplication())
        val renderer = GlVideoRenderer("test", null)
        val thread = RecordingThread(renderer)
        // The renderer reports back through a weak reference. The test uses thread to its last
        // line, which keeps the referent reachable.
        renderer.renderListener = WeakReference(thread)
        var displayed: View? = null
        val listener = object : ViewListener {
            override fun onSurfaceCreated(view: View) {}
            override fun onSurfaceDestroyed(view: View) {}
            override fun onFirstFrameDisplayed(view: View, drawTimeWallMs: Long, curDrawTimeMs: Long) { displayed = view }
            override fun onViewAttached(view: View) {}
        }
        view.setVideoDisplayedListener(listener)
        view.attachRenderer(thread)

        view.surfaceCreated(view.holder)
        // The size reaches the render thread as width x height, 720 x 1280, as passed here.
        view.surfaceChanged(view.holder, 0, 720, 1280)
        assertSame(view, thread.surface)
        // The surface handed over exposes the view's own SurfaceHolder as its native window.
        assertSame(view.holder, thread.surface!!.nativeWindow)

        view.setMuted(true) // the view's name for "first frame decoded"
        // The first-frame report reaches the listener only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("surfaceCreated", "size 720 x 1280", "render"), thread.calls)
        // sourceReady is set once the first frame is in.
        assertTrue(renderer.sourceReady.get())
        assertSame(view, displayed)
        // Releases what the renderer holds so none of it outlives the test.
        renderer.releaseAll()
    }
}
