package media.player.render;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Callback that receives a result as a Bundle, which may be null.
 */
public interface BundleCallback {
    void onBundle(@Nullable Bundle bundle);
}
