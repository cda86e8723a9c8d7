package player.callback;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Like BundleEventListener, but with a tag string that must not be null.
 */
public interface TaggedEventListener {
  /**
   * @param event Event code
   * @param tag   additional context string
   * @param bundle event details
   */
  void onTaggedEvent(int event, @NonNull String tag, @Nullable Bundle bundle);
}
