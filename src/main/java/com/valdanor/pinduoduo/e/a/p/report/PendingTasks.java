/*
 * Holds one static, shared list of Runnables; the LinkedList has no locking of its own.
 */
package com.valdanor.pinduoduo.e.a.p.report;

import java.util.LinkedList;
import java.util.List;

public class PendingTasks {

    public static final List<Runnable> pendingTasks = new LinkedList<>();
}
