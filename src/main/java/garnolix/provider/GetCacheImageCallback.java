/*
 * Receives one result of MecoWebView.getCacheImage: url, bitmap, cost and hit flag.
 */
package garnolix.provider;

import android.graphics.Bitmap;

public interface GetCacheImageCallback {
  void onFinishGetImage(int cost, boolean hit, String url, Bitmap bitmap);
}
