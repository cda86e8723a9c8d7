/*
 * Runnable that calls onComplete on the listener held in the pair's second slot. The pair's first
 * slot is consumed earlier by ExpAbKeyConsumer to choose the thread.
 */
package com.valdanor.pinduoduo.apollo.dispatch;

import android.util.Pair;

import com.valdanor.pinduoduo.remoteconfig.CompleteListener;

public class PairCallbackTask implements Runnable {

    public final Pair<Boolean, CompleteListener> pair;

    public PairCallbackTask(ExpAbKeyConsumer consumer, Pair<Boolean, CompleteListener> pair) {
        this.pair = pair;
    }

    @Override
    public void run() {
        pair.second.onComplete();
    }

}
