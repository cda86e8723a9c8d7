/*
 * Orders file system operation runnables through one shared INSTANCE. Both arguments are cast to
 * FsOperationRunnable, so any other type throws ClassCastException.
 */
package com.valdanor.pinduoduo.vita.comp.sort;

import com.valdanor.pinduoduo.arch.vita.fs.executor.FsOperationRunnable;

import java.util.Comparator;

public final class FsOperationComparator implements Comparator {
    public static final FsOperationComparator INSTANCE = new FsOperationComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        final FsOperationRunnable first = (FsOperationRunnable) o1;
        final FsOperationRunnable second = (FsOperationRunnable) o2;
        // If either runnable is not Comparable, the pair counts as equal and 0 is returned.
        if (first instanceof Comparable && second instanceof Comparable) {
            return first.compareTo(second);
        } else {
            return 0;
        }
    }
}
