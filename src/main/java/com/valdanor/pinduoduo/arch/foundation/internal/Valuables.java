package com.valdanor.pinduoduo.arch.foundation.internal;

import com.valdanor.pinduoduo.arch.foundation.concurrent.Valuable;
import com.valdanor.pinduoduo.arch.foundation.function.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The kinds of {@link Valuable}: each completes once and keeps its outcome.
 */
public final class Valuables {
    private Valuables() {
    }

    public static class BaseValuable<T> extends Valuable<T> {
        /**
         * Opened by the first completion only; get() waits on it.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private final List<Consumer<T>> resultConsumers = new ArrayList<>();
        private final List<Consumer<Exception>> errorConsumers = new ArrayList<>();
        /**
         * Volatile because cancel() and isCanceled() take no lock.
         */
        private volatile boolean canceled;
        /**
         * completed, result and error are written only under the lock in onComplete.
         */
        private boolean completed;
        private T result;
        private Exception error;

        /**
         * Records the outcome once, then tells the subscribers; later calls are ignored.
         * notify false records it without telling anyone.
         */
        @SuppressWarnings("unchecked")
        public void onComplete(Object result, Exception error, boolean notify) {
            List<Consumer<T>> results;
            List<Consumer<Exception>> errors;
            synchronized (this) {
                if (completed) {
                    return;
                }
                completed = true;
                this.result = (T) result;
                this.error = error;
                // The lists are copied and then cleared under the lock, so the consumers run
                // outside it and each runs at most once.
                results = new ArrayList<>(resultConsumers);
                errors = new ArrayList<>(errorConsumers);
                resultConsumers.clear();
                errorConsumers.clear();
            }
            // Opened before the consumers run, so get() can return while they are still being
            // called.
            done.countDown();
            // The pending consumers were cleared above, so with notify false they are never
            // called.
            if (!notify) {
                return;
            }
            // An error wins: when both are given, only the error consumers are called.
            if (error != null) {
                for (Consumer<Exception> consumer : errors) {
                    consumer.accept(error);
                }
            } else {
                for (Consumer<T> consumer : results) {
                    consumer.accept((T) result);
                }
            }
        }

        @Override
        public void subscribe(Consumer<T> onResult, Consumer<Exception> onError) {
            synchronized (this) {
                // This takes the same lock as onComplete, so a consumer is either copied there or
                // finds completed set here; none is missed.
                if (!completed) {
                    resultConsumers.add(onResult);
                    errorConsumers.add(onError);
                    return;
                }
            }
            // When the value is already complete, the consumer runs at once on the caller's
            // thread.
            if (error != null) {
                onError.accept(error);
            } else {
                onResult.accept(result);
            }
        }

        @Override
        public T get() {
            boolean interrupted = false;
            // An interrupt does not end the wait; it is remembered and set again once the latch
            // opens.
            while (true) {
                try {
                    done.await();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            if (error != null) {
                // The wrap lets callers see an unchecked exception; the error is kept as its
                // cause.
                throw new IllegalStateException(error);
            }
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }
    }

    /** The outcome of a mapping step. */
    public static class MapValuable<T> extends BaseValuable<T> {
    }

    /** The outcome after an error was turned into a value. */
    public static class OnErrorResumeValuable<T> extends BaseValuable<T> {
    }

    /** An outcome kept for good. */
    public static class ForeverValuable<T> extends BaseValuable<T> {
    }
}
