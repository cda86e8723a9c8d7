package app.video.render.state;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Notified of surface creation and loss, view attachment and first-frame display.
 */
public interface ViewListener {

    void onSurfaceCreated(@NonNull View view);

    void onSurfaceDestroyed(@NonNull View view);

    void onFirstFrameDisplayed(@NonNull View view, long drawTimeWallMs, long curDrawTimeMs);

    void onViewAttached(@NonNull View view);
}
