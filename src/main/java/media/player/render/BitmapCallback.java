package media.player.render;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * Callback that receives one rendered frame as a bitmap, which may be null.
 */
public interface BitmapCallback {
    void onFrame(@Nullable Bitmap bitmap);
}
