/*
 * Marks the bridge loaded so that later InvokeTasks post directly, then starts the work thread,
 * which runs the calls held until now.
 */
package app.jsapi.bridge;

public final class QueueStarter implements Runnable {

    public final JsBridge bridge;

    public QueueStarter(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        JsBridge bridge = this.bridge;

        bridge.getLoaded().set(true);
        JsWorkQueue workQueue = bridge.getService().getWorkQueue();
        workQueue.startQueueThread();
    }
}
