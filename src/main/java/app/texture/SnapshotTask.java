/*
 * Builds a Bitmap from the RGBA ints that glReadPixels produced and passes it to the callback, on
 * whatever thread runs it. Rows are written in reverse because GL returns them bottom-up. In ARGB
 * mode whole rows are copied as ints; otherwise each pixel is packed into a 16-bit RGB_565 value.
 * Any Throwable is logged and the callback is then not called.
 */
package app.texture;

import android.graphics.Bitmap;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import media.player.render.BitmapCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public final class SnapshotTask
implements Runnable {
	public final BitmapCallback callback;
    public final boolean useArgb;
    public final int[] pixels;
    public final int width;
    public final int height;

	@Override
	public final void run() {
		boolean useArgb = this.useArgb;
		BitmapCallback callback = this.callback;
		int[] pixels = this.pixels;
		int width = this.width;
		int height = this.height;
		try {
			ByteBuffer buf;
			Bitmap bitmap;
			Buffer pixelBuf;
			// GL rows come bottom-up, so rows are written in reverse order
			if (useArgb) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				// getByteCount matches width*height ints for ARGB_8888, so the row copies fill the
				// buffer exactly.
				buf = ByteBuffer.allocateDirect(bitmap.getByteCount());
				buf.order(ByteOrder.nativeOrder());
				IntBuffer ib = buf.asIntBuffer();
				pixelBuf = ib;
				pixelBuf.rewind();

				for (int row = 0; row < height; ++row) {
					// Source row height-1 lands in output row 0. The relative put advances the
					// buffer position, which is why the buffer is rewound before
					// copyPixelsFromBuffer.
					ib.put(pixels, (height - row - 1) * width, width);
				}
			} else {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				buf = ByteBuffer.allocateDirect(bitmap.getByteCount());
				buf.order(ByteOrder.nativeOrder());
				ShortBuffer sb = buf.asShortBuffer();
				pixelBuf = sb;
				pixelBuf.rewind();

				for (int row = 0; row < height; ++row) {
					int rowOffs = row * width;
					int bufOffs = (height - row - 1) * width;

					for (int col = 0; col < width; ++col) {
						int color = pixels[rowOffs + col];
						// The lowest byte keeps its top 5 bits in bits 11-15, the second byte its
						// top 6 bits in bits 5-10, and the third byte its top 5 bits in bits 0-4.
						// For example, 0x00FF8040 gives 0x4000|0x400|0x1F=0x441F.
						short val = (short)((((color & 0xff) >> 3 << 11) | ((color & 0xff00) >> 10 << 5)) | ((color & 0xff0000) >> 19));
						sb.put(bufOffs + col, val);
					}
				}

				bitmap.copyPixelsFromBuffer(pixelBuf);
			}

			// copyPixelsFromBuffer reads from the buffer's current position, so the position must
			// be back at zero.
			pixelBuf.rewind();
			bitmap.copyPixelsFromBuffer(pixelBuf);
			PlayerLogger.i("TextureUtil", "", "createSnap ok");
			callback.onFrame(bitmap);
		} catch (Throwable e) {
			PlayerLogger.e("TextureUtil", "", "createSnap fail");
		}
	}

	public SnapshotTask(boolean useArgb, BitmapCallback callback, int[] pixels, int width, int height) {
		this.useArgb = useArgb;
		this.callback = callback;
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}
}
