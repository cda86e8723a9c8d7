/*
 * Doubly linked list of events with a map from log id to node, so appending, lookup and removal by
 * id all take constant time. add and removeByLogIds keep the links and the map in step, and size
 * is read from the map. EventDomain also edits head, tail and the map directly, and must keep them
 * consistent in the same way.
 */
package com.valdanor.pinduoduo.event.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 保证快速随机删除一系列的Event
 */
public class EventReportQueue implements Iterable<EventItem> {
    public Node head, tail;
    /**
     * Every linked node should have an entry here; size() counts these entries, not the nodes.
     */
    public Map<String, Node> indexByLogId = new HashMap<>();

    /**
     * Items with an empty id, or with an id already present, are ignored, so the first copy keeps
     * its place.
     */
    public void add(EventItem item) {
        String logId = item.getLogId();
        if (TextUtils.isEmpty(logId)) {
            return;
        }

        if (indexByLogId.containsKey(logId)) {
            return;
        }

        // New items go at the tail, so the head always holds the oldest item added this way.
        Node node = new Node(tail, item, null);
        if (tail != null) {
            tail.next = node;
        }
        tail = node;
        if (head == null) {
            head = node;
        }
        indexByLogId.put(logId, node);
    }

    public boolean contains(EventItem item) {
        String logId = item.getLogId();
        if (TextUtils.isEmpty(logId)) {
            return false;
        }

        return indexByLogId.containsKey(logId);
    }

    /**
     * Unknown or empty ids are skipped; each match is unlinked by joining its neighbours, and head
     * or tail moves when it was at an end.
     */
    public void removeByLogIds(List<String> logIds) {
        for (String logId : logIds) {
            if (TextUtils.isEmpty(logId)) {
                continue;
            }

            Node target = indexByLogId.get(logId);
            if (target == null) {
                continue;
            }

            if (target.prev != null) {
                target.prev.next = target.next;
            } else {
                head = target.next;
            }
            if (target.next != null) {
                target.next.prev = target.prev;
            } else {
                tail = target.prev;
            }
            indexByLogId.remove(logId);
        }
    }

    @NonNull
    @Override
    public Iterator<EventItem> iterator() {
        return new Itr();
    }

    /**
     * Constant time, because it reads the map size.
     */
    public int size() {
        return indexByLogId.size();
    }

    public static class Node {
        public EventItem report;
        public Node next, prev;

        public Node(Node prev, EventItem report, Node next) {
            this.report = report;
            this.next = next;
            this.prev = prev;
        }
    }

    /**
     * Reads the live links with no change check, so editing the queue while iterating can skip or
     * revisit nodes.
     */
    public class Itr implements Iterator<EventItem> {
        public Node cursor;

        Itr() {
            cursor = head;
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }

        @Override
        public EventItem next() {
            Node temp = cursor;
            // Calling next at the end throws NullPointerException instead of
            // NoSuchElementException.
            cursor = cursor.next;
            return temp.report;
        }
    }
}
