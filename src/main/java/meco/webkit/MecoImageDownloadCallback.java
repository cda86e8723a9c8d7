package meco.webkit;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.List;

/**
 * Told the outcome of the core's image download for a request: the images found and their frames.
 */
public interface MecoImageDownloadCallback {
    /**
     * requestId ties this outcome to the request that started the download.
     */
    void onFinishDownloadImage(int requestId, int status, String url, List<Bitmap> bitmaps, List<Rect> rects);
}
