/*
 * Thread factory naming each thread Meco#Single; it is stateless, so the shared INSTANCE can back
 * any number of executors.
 */
package meco.executor;

import java.util.concurrent.ThreadFactory;

public final class SingleThreadFactory implements ThreadFactory {
    public static final SingleThreadFactory INSTANCE = new SingleThreadFactory();
    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "Meco#Single");
    }
}
