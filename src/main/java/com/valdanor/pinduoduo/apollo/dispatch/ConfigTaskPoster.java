/*
 * Base class whose post method routes a runnable to the main-thread path of ThreadPoolDelegate
 * when onMain is true, or to the BS pool otherwise, carrying the caller's tag.
 */
package com.valdanor.pinduoduo.apollo.dispatch;

import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

public abstract class ConfigTaskPoster {

    public void post(boolean onMain, Runnable runnable, String tag) {
        if(onMain) {
            ThreadPoolDelegate.InstanceHolder.INSTANCE.postToMain(ThreadBiz.BS, tag, runnable);
        } else {
            ThreadPoolDelegate.InstanceHolder.INSTANCE.execute(ThreadBiz.BS, tag, runnable);
        }
    }
}
