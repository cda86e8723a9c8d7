/*
 * Thread factory whose threads are all named Meco#DexOptimizer; it holds no state, so one shared
 * INSTANCE suffices.
 */
package meco.executor;

import java.util.concurrent.ThreadFactory;

public final class DexOptimizerThreadFactory implements ThreadFactory {

    public static final DexOptimizerThreadFactory INSTANCE = new DexOptimizerThreadFactory();

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "Meco#DexOptimizer");
    }
}
