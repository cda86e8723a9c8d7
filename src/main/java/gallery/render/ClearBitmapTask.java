/*
 * Runnable that drops a video view's bitmaps: the mute icon's image is cleared, and the thumbnail
 * is recycled and its reference cleared.
 */
package gallery.render;

import com.valdanor.tormero.video.videoview.AbstractPddVideoView;

/**
 * {@link ClearBitmapTask} 清理 {@link AbstractPddVideoView} 中的 {@link android.graphics.Bitmap} 的持有，
 * 以便 {@link android.graphics.Bitmap} 能被回收进而释放内存。
 */
public final class ClearBitmapTask implements Runnable {
    public final AbstractPddVideoView view;

    @Override
    public void run() {
        if (view.muteIcon != null) {
            view.muteIcon.setImageBitmap(null);
        }
        // The isRecycled check avoids recycling twice; the field is nulled in every case, so a
        // later run finds nothing to do.
        if (view.thumbBitmap != null && !view.thumbBitmap.isRecycled()) {
            view.thumbBitmap.recycle();
        }
        view.thumbBitmap = null;
    }

    public ClearBitmapTask(AbstractPddVideoView view) {
        this.view = view;
    }
}
