/*
 * Contract for session listeners: events and results arrive as an int code with a bundle,
 * alongside hooks for key, registry, marker and release.
 */
package player.event;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface PlayerListener {
    void onEvent(int eventType, Bundle extra);


    void onResult(int endPoint,Bundle result);

    void onStop();

    void onReady();

    String getKey();

    void bindRegistry(@NonNull ListenerRegistry registry);

    void attachMarker(PlayerMarker marker);

    void release();
}
