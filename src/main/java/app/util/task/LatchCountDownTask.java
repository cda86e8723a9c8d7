package app.util.task;

import java.util.concurrent.CountDownLatch;

import media.tronav.TronAVLoader;

/**
 * Loads the player's extension library (tronav and tronavx) on a worker thread, then releases the
 * thread that waits on the latch, whether the load worked or not.
 */
public class LatchCountDownTask implements Runnable {
    public final CountDownLatch latch;

    public LatchCountDownTask(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            // An error thrown here still reaches the worker after the latch is released.
            TronAVLoader.loadTronAV();
        } finally {
            // In finally, so a failed load cannot leave the waiting thread blocked forever.
            latch.countDown();
        }
    }
}
