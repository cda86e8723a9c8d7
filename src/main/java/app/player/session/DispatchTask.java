/*
 * Wraps the given renderer in a SurfaceReleaser and posts it to the UI thread, so the release runs
 * there rather than on the calling thread.
 */
package app.player.session;

import media.player.engine.core.render.video.VideoRenderer;

import player.thread.PlayerThreadImpl;

public final class DispatchTask implements Runnable {
        public final VideoRenderer renderer;

        public DispatchTask(VideoRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void run() {
            PlayerThreadImpl.runOnUiThread(new SurfaceReleaser(renderer));
        }
    }
