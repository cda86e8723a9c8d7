/*
 * Callback receiving an event type with an optional bundle.
 */
package player.event;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface EventListener {

    void onEvent(int type, @Nullable Bundle bundle);
}
