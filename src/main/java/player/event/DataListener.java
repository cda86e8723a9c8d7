/*
 * Callback for typed data with an optional byte buffer and bundle.
 */
package player.event;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface DataListener {
    void onData(int type, @Nullable byte[] buffer, @Nullable Bundle bundle);
}
