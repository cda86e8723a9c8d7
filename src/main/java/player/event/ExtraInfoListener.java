/*
 * Callback receiving an info code, an extra int and an optional bundle.
 */
package player.event;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface ExtraInfoListener {

    void onExtraInfo(int what, int extra, @Nullable Bundle bundle);
}
