/*
 * Puts a snapshot image over the player's area while playback is not showing video, and hides it
 * when playback starts or renders. The state field picks the mode. In state 1, the first frame is
 * grabbed on will-destroy, shown on destroy and hidden on render start. In state 2, a live
 * screenshot is taken on pause and hidden on start. Call initContainer before showSnapshot, or the
 * image view has no container to go into. cleanDisplay unregisters the listener and detaches the
 * container.
 */
package app.player.control;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import media.player.param.DefaultParamHolder;
import media.player.render.BitmapCallback;
import app.player.engine.InnerPlayController;
import app.player.listener.NoopEventDispatcher;
import app.player.listener.PlayerEventListener;
import app.player.session.PlayerSession;
import app.shell.AppShell;

import java.lang.ref.WeakReference;

public class SnapshotContainer {
    private static final String TAG = "ControlerContainer";

    /**
     * Held weakly so this object does not keep the player alive; every use checks get() for null.
     */
    @NonNull
    public WeakReference<InnerPlayController> playerRef;
    /**
     * Mode selector: 1 uses the first frame saved before release, and 2 uses a live screenshot on
     * pause. Any other value makes the event handler do nothing.
     */
    public int state;

    public String logTag;
    @NonNull
    public ImageView snapshotView;

    /**
     * Null until initContainer runs; while it is null, showSnapshot detaches the view without
     * adding it anywhere.
     */
    @Nullable
    public FrameLayout container;
    @Nullable
    public Bitmap snapshotBitmap;

    public SnapshotContainer(@NonNull InnerPlayController player) {
        logTag = "" + hashCode();
        playerRef = new WeakReference<>(player);
        snapshotView = new ImageView(AppShell.getInstance().getContext());
        // Field initializers run before the constructor body, so eventListener is already set when
        // it is registered.
        player.addPlayListener(eventListener);
    }

    public PlayerEventListener eventListener = new PlayerEventListener() {
        @Override
        public void onEvent(int event, @Nullable Bundle bundle) {
            switch (event) {
                case 1002: // render start
                    if (state == 1) {
                        PlayerLogger.i(TAG, logTag, "renderstart hide snapshot");
                        hideSnapshot();
                    }
                    break;
                case 1011: // start
                    if (state == 2) {
                        PlayerLogger.i(TAG, logTag, "start hide snapshot");
                        hideSnapshot();
                    }
                    break;
                case 1015: // destroy
                    if (state == 1) {
                        PlayerLogger.i(TAG, logTag, "destroy show snapshot");
                        showSnapshot();
                    }
                    break;
                case 1023: // will destroy
                    // Only state 1 needs the first frame, which is saved now because it is shown
                    // on the later destroy event.
                    if (state == 1) {
                        PlayerLogger.i(TAG, logTag, "will destroy get fst frame");
                        InnerPlayController p = playerRef.get();
                        if (p != null) {
                            // Property 1073 is cast to DefaultParamHolder and queried for
                            // "obj_fst_frame"; any value that is not a Bitmap clears
                            // snapshotBitmap, so a stale frame is never shown.
                            Object o = ((DefaultParamHolder) p.getProperty(1073)).param.getObject("obj_fst_frame");
                            if (o instanceof Bitmap) {
                                PlayerLogger.i(TAG, logTag, "get first frame before release: " + o);
                                snapshotBitmap = (Bitmap) o;
                            } else {
                                snapshotBitmap = null;
                                PlayerLogger.i(TAG, logTag, "can not get first frame before release, may use cover image: " + snapshotBitmap);
                            }
                        }
                    }
                    break;
                case 1012: // pause
                    if (state == 2) {
                        PlayerLogger.i(TAG, logTag, "pause show snapshot");
                        showSnapshot();
                    }
                    break;
            }
        }

        @Override
        public void onNotify(int i, Bundle bundle) {
            NoopEventDispatcher.dispatchEvent(this, i, bundle);
        }

        @Override
        public void onEventWithData(int i, byte[] bytes, Bundle bundle) {
            NoopEventDispatcher.dispatchEventWithData(this, i, bytes, bundle);
        }
    };

    public final void initContainer(ViewGroup parent) {
        if (parent != null) {
            // Uses the parent's context when there is one and the app context otherwise; the new
            // frame is not attached to the parent here.
            container = new FrameLayout(parent.getContext());
        } else {
            container = new FrameLayout(AppShell.getInstance().getContext());
        }
    }

    public void hideSnapshot() {
        PlayerLogger.i(TAG, logTag, "hideSnapShot");
        // Clearing the bitmap before hiding drops the view's reference to the old frame.
        snapshotView.setImageBitmap(null);
        snapshotView.setVisibility(View.GONE);
    }

    public void cleanDisplay() {
        InnerPlayController p = playerRef.get();
        if (p != null) {
            // Unregistering first stops later player events from showing the snapshot again after
            // cleanup.
            p.removePlayListener(eventListener);
        }

        // Detaches the container only when it sits in a ViewGroup; a container that was never
        // attached is left alone.
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        PlayerLogger.i(TAG, logTag, "cleanDisplay");
        snapshotBitmap = null;
        snapshotView.setImageBitmap(null);
    }

    public void showSnapshot() {
        PlayerLogger.i(TAG, logTag, "showSnapShot");
        // Three cases: a view in another parent is moved into the container, a view already in the
        // container is left as is, and a detached view is added. MATCH_PARENT makes it fill the
        // container.
        if (snapshotView.getParent() instanceof ViewGroup) {
            ViewGroup oldContainer = (ViewGroup) snapshotView.getParent();
            if (oldContainer != container) {
                PlayerLogger.i(TAG, logTag, "updateSnapShotImageView remove old container and add snapshot container");
                oldContainer.removeView(snapshotView);
                if (container != null) {
                    container.addView(snapshotView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            } else {
                PlayerLogger.i(TAG, logTag, "updateSnapShotImageView equal");
            }
        } else {
            PlayerLogger.i(TAG, logTag, "updateSnapShotImageView add snapshot container");
            if (container != null) {
                container.addView(snapshotView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        InnerPlayController p = playerRef.get();
        // If the player is gone, the view may already be attached but no image is set.
        if (p == null) return;
        PlayerSession session = p.playerSession;
        if (state == 2) {
            // Zero is passed as the screenshot's second argument.
            session.takeScreenshot(new BitmapCallback() {
                @Override
                public void onFrame(Bitmap bitmap) {
                    PlayerLogger.i(TAG, logTag, "snapshot got: " + bitmap);
                    // Checked when the callback runs: a null bitmap, or playback that is running
                    // again, leaves the view unchanged.
                    if (bitmap != null && !session.isCorePlaying()) {
                        snapshotView.setImageBitmap(bitmap);
                        snapshotView.setVisibility(View.VISIBLE);
                    }
                }
            }, 0);
        } else if (state == 1) {
            // The bitmap is set even when it is null, clearing any old image. The view is made
            // visible only when there is a bitmap and the core is not playing; otherwise its
            // visibility is left unchanged.
            snapshotView.setImageBitmap(snapshotBitmap);
            if (snapshotBitmap != null && !session.isCorePlaying()) {
                snapshotView.setVisibility(View.VISIBLE);
            }
        }
    }
}
