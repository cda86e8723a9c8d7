/*
 * Callback contract for player events: a notify path, a plain event path, and one that also
 * carries a byte buffer.
 */
package app.player.listener;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface PlayerEventListener {
  void onNotify(int eventCode, @Nullable Bundle bundle);

  void onEvent(int eventCode, @Nullable Bundle bundle);

  void onEventWithData(int eventCode, @Nullable byte[] bufferHelper, @Nullable Bundle bundle);
}
