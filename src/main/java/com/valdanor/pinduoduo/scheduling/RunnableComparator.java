/*
 * Orders queued Runnables by their own compareTo when both implement Comparable; any other pair
 * compares equal, so a priority queue keeps no defined order among those tasks.
 */
package com.valdanor.pinduoduo.scheduling;

import java.util.Comparator;

public final class RunnableComparator implements Comparator {

    public static final RunnableComparator INSTANCE = new RunnableComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        Runnable runnable1 = (Runnable) o1;
        Runnable runnable2 = (Runnable) o2;
        if (runnable1 instanceof Comparable && runnable2 instanceof Comparable) {
            return ((Comparable) runnable1).compareTo(runnable2);
        }
        return 0;
    }
}
