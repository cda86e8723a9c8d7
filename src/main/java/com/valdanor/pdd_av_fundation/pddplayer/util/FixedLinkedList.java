package com.valdanor.pdd_av_fundation.pddplayer.util;

import java.util.LinkedList;

/**
 * A list of the latest samples: adding past its capacity drops the oldest.
 */
public class FixedLinkedList<T> extends LinkedList<T> {
    private final int capacity;

    public FixedLinkedList(int capacity) {
        // With a capacity of zero or less, every add leaves the list empty.
        this.capacity = capacity;
    }

    @Override
    public boolean add(T t) {
        // Only add(T) trims. addLast, addFirst, add at an index and addAll can grow the list past
        // capacity.
        super.add(t);
        while (size() > capacity) {
            removeFirst();
        }
        return true;
    }
}
