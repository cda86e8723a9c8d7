package com.valdanor.pinduoduo.arch.foundation.util;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import com.valdanor.pinduoduo.arch.foundation.function.Function;
import com.valdanor.pinduoduo.arch.foundation.function.Predicate;

import java.util.NoSuchElementException;

/**
 * A value that may be absent, with the foundation's own function types.
 */
public final class Optional<T> {
    /**
     * The shared empty instance; it holds null, which is what marks absence.
     */
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> ofNullable(T value) {
        // Every empty Optional is this one instance; a non-null value gets a new one.
        return value == null ? (Optional<T>) EMPTY : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /** The value; throws NoSuchElementException when absent. */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    public <R> Optional<R> map(Function<? super T, ? extends R> mapper) {
        // A mapper that returns null gives an empty Optional, not an error.
        return value == null ? Optional.<R>ofNullable(null) : Optional.<R>ofNullable(mapper.apply(value));
    }

    public Optional<T> filter(Predicate<? super T> predicate) {
        // Returns this same instance when the test passes; the predicate is never called on an
        // empty one.
        return value != null && predicate.test(value) ? this : Optional.<T>ofNullable(null);
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
