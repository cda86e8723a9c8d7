package text.span

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class GlideCenterImageSpanTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** Counts the bitmaps drawn on it. */
    private class CountingCanvas : Canvas() {
        var bitmaps = 0
        override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) {
            bitmaps++
        }

        // Robolectric's BitmapDrawable draws through this one.
        override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
            bitmaps++
        }
    }

    @Test
    fun aPressedImageAtTheMainImagesAddressLeavesTheMainImageDrawable() {
        val png = folder.newFile("tag.png")
        ImageIO.write(BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", png)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val builder = GlideCenterImageSpan.Builder().apply {
            width = 8
            height = 4
            imageUrl = png.absolutePath
            placeholderUrl = png.absolutePath
        }
        val span = GlideCenterImageSpan(TextView(activity), builder, null)
        // Both loads answer on the main thread, each logging its address.
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowLog.getLogsForTag(GlideCenterImageSpan.TAG).count { it.msg.startsWith("url is") } < 2 &&
            System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val canvas = CountingCanvas()
        span.draw(canvas, " ", 0, 1, 0f, 0, 10, 20, Paint())

        assertEquals(1, canvas.bitmaps)
    }
}
