package media.player.render.gl;

/**
 * Rebuilds the renderer's main mesh buffers while holding its handler lock. The finally block
 * releases the lock even if rebuild throws.
 */
public final class ReleaseTask implements Runnable {
    public final GlVideoRenderer renderer;
    public final boolean releaseSurface;


    @Override
    public final void run() {
        try {
            renderer.handlerLock.lock();
            renderer.meshBuffers.rebuild();
        } finally {
            renderer.handlerLock.unlock();
        }
    }

    public ReleaseTask(GlVideoRenderer renderer, boolean releaseSurface) {
        this.renderer = renderer;
        this.releaseSurface = releaseSurface;
    }
}
