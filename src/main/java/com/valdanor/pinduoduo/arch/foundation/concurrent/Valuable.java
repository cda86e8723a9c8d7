package com.valdanor.pinduoduo.arch.foundation.concurrent;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import com.valdanor.pinduoduo.arch.foundation.function.EFunction;
import com.valdanor.pinduoduo.arch.foundation.internal.Valuables;
import com.valdanor.pinduoduo.arch.foundation.internal.support.ErrorResumeConsumer;
import com.valdanor.pinduoduo.arch.foundation.internal.support.ForeverErrorConsumer;
import com.valdanor.pinduoduo.arch.foundation.internal.support.ForeverResultConsumer;
import com.valdanor.pinduoduo.arch.foundation.internal.support.MapConsumer;
import com.valdanor.pinduoduo.arch.foundation.internal.support.MapErrorConsumer;
import com.valdanor.pinduoduo.arch.foundation.internal.support.ResumeResultConsumer;
import com.valdanor.pinduoduo.arch.foundation.internal.support.ValuableRunnable;
import com.valdanor.pinduoduo.init.support.executor.ConstantFunction;

import java.util.concurrent.Callable;

/**
 * A value computed in the background: it completes once, with a result or an error, and hands that
 * outcome to every subscriber and to get(), which waits for it.
 */
public abstract class Valuable<T> {

    /** Computes the value with callable on the io scheduler. */
    public static <T> Valuable<T> call(Callable<T> callable) {
        Valuables.BaseValuable<T> valuable = new Valuables.BaseValuable<>();
        // The task starts before the value is returned, so it may complete before anyone
        // subscribes; subscribe still hands over the outcome then.
        Schedulers.io().executor().execute(new ValuableRunnable(valuable, callable));
        return valuable;
    }

    /** Runs the task on the scheduler; the value completes, empty, when the task has run. */
    public static Valuable<Object> run(Runnable task, Schedulers.Scheduler scheduler) {
        Valuables.BaseValuable<Object> valuable = new Valuables.BaseValuable<>();
        // The callable returns null, so a task that returns normally completes the value with
        // null.
        scheduler.executor().execute(new ValuableRunnable(valuable, () -> {
            task.run();
            return null;
        }));
        return valuable;
    }

    /** Hands the outcome to one of the consumers once it is known, at once if it already is. */
    public abstract void subscribe(Consumer<T> onResult, Consumer<Exception> onError);

    /** Waits for the value; an error comes back as an IllegalStateException around it. */
    public abstract T get();

    /**
     * In the kinds shown in Valuables this only sets a flag; a running task is not stopped, and
     * the value still completes.
     */
    public abstract void cancel();

    public abstract boolean isCanceled();

    /** The value mapped by function; an error, of this or of function, passes through. */
    @SuppressWarnings("unchecked")
    public <R> Valuable<R> map(EFunction<T, R> function) {
        Valuables.MapValuable<R> next = new Valuables.MapValuable<>();
        // The step subscribes to this value at once, so next completes only after this one does.
        subscribe(new MapConsumer(next, function), new MapErrorConsumer(next));
        return next;
    }

    /** On an error, the value that function makes of it instead. */
    @SuppressWarnings("unchecked")
    public Valuable<T> onErrorResume(EFunction<Exception, T> function) {
        Valuables.OnErrorResumeValuable<T> next = new Valuables.OnErrorResumeValuable<>();
        subscribe(new ResumeResultConsumer(next), new ErrorResumeConsumer(next, function));
        return next;
    }

    /** On an error, value instead. */
    @SuppressWarnings("unchecked")
    public Valuable<T> onErrorReturn(T value) {
        // Every error is resumed with the same value, whatever the error was.
        return onErrorResume(new ConstantFunction(value));
    }

    /** The same outcome, kept for every later subscriber and get(). */
    @SuppressWarnings("unchecked")
    public Valuable<T> forever() {
        Valuables.ForeverValuable<T> next = new Valuables.ForeverValuable<>();
        // The step subscribes once to this value; later subscribers of next are served from the
        // outcome it keeps.
        subscribe(new ForeverResultConsumer(next), new ForeverErrorConsumer(next));
        return next;
    }
}
