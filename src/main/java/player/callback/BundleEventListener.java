package player.callback;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Callback taking an integer event code and an optional bundle.
 */
public interface BundleEventListener {
  /**
   * @param event  Event code
   * @param bundle Event details
   */
  void onEvent(int event, @Nullable Bundle bundle);
}
