/*
 * Callback receiving an info type with an optional bundle.
 */
package player.event;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface InfoListener {

    void onInfo(int type, @Nullable Bundle bundle);
}
