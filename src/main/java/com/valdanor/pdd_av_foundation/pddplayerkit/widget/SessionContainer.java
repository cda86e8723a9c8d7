/*
 * A FrameLayout that hosts the player's render view inside a full-size inner container, an
 * optional snapshot ImageView drawn above it, and a registry of player listeners. Listeners arrive
 * one at a time through addReceiver or as a whole registry through setReceiverGroup. In both cases
 * they are sorted with PlayerPriorityComparator and given the container's shared marker, and the
 * container's key listener is registered on the registry. releaseReceivers tells the key listeners
 * about each removal, releases every listener and empties the registry. The snapshot methods do
 * nothing while the grey switch is on.
 */
package com.valdanor.pdd_av_foundation.pddplayerkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.shell.AppShell;
import app.util.StringHelper;
import player.event.PlayerEvent;
import player.event.PlayerEventDispatcher;
import player.event.ListenerRegistry;
import player.event.ListenerRegistryImpl;
import player.event.PlayerListener;
import player.event.PlayerMarker;
import player.event.PlayerPriorityComparator;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class SessionContainer extends FrameLayout {

    /**
     * The instance hash in the tag tells containers apart in shared logs.
     */
    public final String logTag = StringHelper.builderFrom("SessionContainer@").append(hashCode()).toString();

    /**
     * Added as the first child, so the snapshot view, which is added later, draws above it.
     */
    public FrameLayout renderContainer;

    @Nullable
    public ImageView snapShotView;

    public ListenerRegistry receiverGroup;
    /**
     * Rebuilt around each new registry in setReceiverGroupInner.
     */
    public PlayerEvent receiverGroupWrapper;

    /**
     * Read once when the instance is created; when true, setSnapShot and clearSnapShot return at
     * once.
     */
    public final boolean snapShotManagerEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_enable_snap_shot_mangager_0655", false);

    /**
     * Callbacks are empty; setReceiverGroupInner adds this to a registry's keyListeners at most
     * once.
     */
    public ListenerRegistry.KeyListener groupListener = new ListenerRegistry.KeyListener() {
        @Override
        public void onRemoved(String key, PlayerListener listener) {
        }

        @Override
        public void onAdded(String key, PlayerListener listener) {
        }
    };

    /**
     * One marker instance is attached to every listener the container takes in.
     */
    public PlayerMarker eventListener = new PlayerMarker() {

    };

    public SessionContainer(@NonNull Context context) {
        super(context);
        renderContainer = new FrameLayout(context);
        addView(renderContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        renderContainer.setContentDescription("tronplayer_view");
    }

    /**
     * Assumes a ListenerRegistryImpl; any other registry throws ClassCastException on the casts.
     * The steps run in order: unhook from the old registry, swap in the new one and its
     * dispatcher, sort by priority, attach the marker to each listener, then register the key
     * listener.
     */
    private void setReceiverGroupInner(ListenerRegistry obj) {
        if (obj == null) {
            return;
        }
        //unbind last receiver group
        if (receiverGroup != null) {
            ((ListenerRegistryImpl) receiverGroup).removeKeyListener(groupListener);
        }

        this.receiverGroup = obj;
        this.receiverGroupWrapper = new PlayerEventDispatcher(obj);
        ListenerRegistryImpl sortedRegistry = (ListenerRegistryImpl) receiverGroup;
        // Sorting and the key-listener update hold the registry's monitor, the same lock that
        // addReceiver and releaseReceivers take.
        synchronized (sortedRegistry) {
            Collections.sort(sortedRegistry.listeners, new PlayerPriorityComparator());
        }

        ((ListenerRegistryImpl) receiverGroup).forEachListener(new ListenerRegistry.ListenerVisitor() {
            @Override
            public void visit(PlayerListener listener) {
                PlayerLogger.d(logTag, "", "attach receiver");
                listener.attachMarker(eventListener);
            }
        });

        ListenerRegistryImpl registry = (ListenerRegistryImpl) receiverGroup;
        synchronized (registry) {
            // The contains check stops the same key listener from being registered twice on one
            // registry.
            if (!registry.keyListeners.contains(groupListener)) {
                registry.keyListeners.add(groupListener);
            }
        }
    }

    /**
     * The first call creates an empty registry, adds the listener and then runs the full setup,
     * which attaches the marker to it. Later calls add the listener, re-sort and attach the marker
     * only to the new listener. Example: with A already present, adding B sorts A and B and
     * attaches the marker to B alone.
     */
    public void addReceiver(String key, PlayerListener bizListener) {
        boolean modifyFlag = false;
        if (receiverGroup == null) {
            modifyFlag = true;
        }
        if (modifyFlag) {
            receiverGroup = new ListenerRegistryImpl();
        }
        ListenerRegistryImpl registry = (ListenerRegistryImpl) receiverGroup;
        synchronized (registry) {
            registry.addListener(key, bizListener);
        }
        if (modifyFlag) {
            setReceiverGroupInner(receiverGroup);
        } else {
            ListenerRegistryImpl sortedRegistry = (ListenerRegistryImpl) receiverGroup;
            synchronized (sortedRegistry) {
                Collections.sort(sortedRegistry.listeners, new PlayerPriorityComparator());
            }
            bizListener.attachMarker(eventListener);
        }
    }

    public final void setReceiverGroup(ListenerRegistry obj) {
        // A null registry, or one equal to the current registry, is ignored, so setting the same
        // registry again neither re-sorts nor re-attaches.
        if (obj == null || obj.equals(this.receiverGroup)) {
            return;
        }
        setReceiverGroupInner(obj);
    }

    public void setOnReceiverEventListener(PlayerMarker listener) {
        final WeakReference<PlayerMarker> reference = new WeakReference<>(listener);
    }

    public final void setRenderView(View view) {
        // Clearing first leaves the render container with only this view, full size and centered.
        clearRenderView();
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        renderContainer.addView(view, params);
    }

    public void clearRenderView() {
        // Failures while removing views are logged with their stack trace instead of being thrown.
        try {
            if (renderContainer != null) {
                renderContainer.removeAllViews();
            }
        } catch (Exception e) {
            PlayerLogger.e(logTag, "", StringHelper.builderFrom("removeRender error ").append(Log.getStackTraceString(e)).toString());
        }
    }

    public final void setSnapShot(Bitmap bitmap) {
        // A null bitmap leaves the current snapshot unchanged; the view is created on the first
        // real bitmap.
        if (snapShotManagerEnabled) return;

        if (bitmap == null) {
            return;
        }

        ImageView snapShot = getSnapShotView();
        snapShot.setImageBitmap(bitmap);
        snapShot.setVisibility(View.VISIBLE);
    }

    public final void clearSnapShot() {
        // Detaches the bitmap and sets the view to GONE; this is a no-op if no snapshot view was
        // ever created.
        if (snapShotManagerEnabled) return;
        if (snapShotView != null) {
            snapShotView.setImageBitmap(null);
            snapShotView.setVisibility(View.GONE);
        }
    }

    private ImageView getSnapShotView() {
        // Built with the application context from AppShell rather than this view's context.
        // Because it is appended after renderContainer, it covers the render view.
        if (snapShotView == null) {
            snapShotView = new ImageView(AppShell.getInstance().getContext());
            addView(snapShotView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return snapShotView;
    }

    public void releaseReceivers() {
        // For each listener, every key listener is told onRemoved with that listener's key, and
        // then the listener is released; afterwards the list and the map are cleared. The registry
        // stays assigned and keeps its key listeners. The inner synchronized block re-enters the
        // same monitor, which Java permits.
        if (receiverGroup != null) {
            ListenerRegistryImpl registry = (ListenerRegistryImpl) receiverGroup;
            synchronized (registry) {
                for (PlayerListener listener : registry.listeners) {
                    String key = listener.getKey();
                    synchronized (registry) {
                        for (ListenerRegistry.KeyListener keyListener : registry.keyListeners) {
                            keyListener.onRemoved(key, listener);
                        }
                    }
                    listener.release();
                }
                registry.listeners.clear();
                registry.listenerMap.clear();
            }
        }
    }

    public FrameLayout getRenderContainer() {
        return renderContainer;
    }
}
