/*
 * Wraps a Runnable with a pause flag and two ordering keys. The constructor maps the requested
 * priority to an internal priority and takes a sequence number from a counter shared by all
 * instances. compareTo() puts higher priority first, then the lower sequence number.
 */
package com.valdanor.pinduoduo.arch.vita.fs.executor;

import java.util.concurrent.atomic.AtomicLong;

public class FsOperationRunnable implements Runnable, Comparable<FsOperationRunnable> {
    private static AtomicLong seq = new AtomicLong(2);
    private int priority;
    private final long seqNum;
    public Runnable run;
    private boolean pauseAble = false;

    public FsOperationRunnable(Runnable r, boolean runNow, int priority, boolean pauseAble) {
        run = r;
        this.pauseAble = pauseAble;
        // Priority 8 takes the next counter value as its priority, so later such tasks rank
        // higher: with seq at 2, the first gets 2 and the next gets 3, both above the 1 or 0 that
        // other tasks get.
        if (priority == 8) {
            this.seqNum = 0;
            this.priority = (int) (seq.getAndIncrement());
        } else if (priority == 4) {
            this.seqNum = seq.getAndIncrement();
            this.priority = 1;
        } else {
            this.seqNum = seq.getAndIncrement();
            this.priority = 0;
        }
    }

    public int getPriority() {
        return priority;
    }

    public Runnable getRun() {
        return run;
    }


    public boolean isPauseAble() {
        return pauseAble;
    }

    @Override
    public void run() {
        run.run();
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(FsOperationRunnable another) {
        // At equal priority, the same wrapped run object compares as 0; otherwise an equal or
        // later sequence number returns 1.
        if (this.priority == another.priority) {
            if (another.run == this.run) {
                return 0;
            }
            if (this.seqNum < another.seqNum) {
                return -1;
            }
        } else if (this.priority > another.priority) {
            return -1;
        }
        return 1;
    }
}
