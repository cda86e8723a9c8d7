/*
 * Sliding-window rate limiter: check() allows a call while fewer than mLimitCount timestamps are
 * stored, and once full it denies unless the oldest stored stamp is more than mTimeSpan ms old. On
 * allow it appends the current time, so the list stays in ascending time order. When the window
 * has moved on, delOlderTouchTime drops the expired prefix of the list before the new stamp is
 * added. Pruning replaces mTouchTimeStamps with a new list rather than editing it in place.
 */
package com.valdanor.basiccomponent.titan.util;

import android.util.Log;

import com.tencent.mars.xlog.PLog;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 频控限制：在时间范围内限制访问次数，并保存每次访问的时间
 */

public class FrequencyLimiter {
    public static final String TAG = "FrequencyLimiter";

    public int mLimitCount; // 访问次数限制
    public long mTimeSpan; // 计算时间范围,ms
    public CopyOnWriteArrayList<Long> mTouchTimeStamps;

    public FrequencyLimiter(int limitCount,long timeSpanMs) {
        mLimitCount = limitCount;
        mTimeSpan = timeSpanMs;
        // Fields are assigned before validation, but a negative argument still aborts construction
        // with IllegalArgumentException.
        if (limitCount < 0 || timeSpanMs < 0) {
            throw new IllegalArgumentException(
                "limitCount:" + limitCount + ", timeSpanMs:" + timeSpanMs
            );
        }
        mTouchTimeStamps = new CopyOnWriteArrayList<>();
    }

    /**
     * 将当前时间跟更早的访问时间进行比较，去除相隔时间达到 timeSpanMs 的时间点
     */
    private void delOlderTouchTime(long nowTime) {
        // Stays -1 until an expired stamp is found; check() calls this only after the first stamp
        // is more than mTimeSpan old, so from there it is at least 1.
        int removeItems = -1;
        try {
            Iterator<Long> iterator = mTouchTimeStamps.iterator();
            while (iterator.hasNext()) {
                long touchTime = iterator.next();
                if (nowTime - touchTime >= mTimeSpan) {
                    if (removeItems < 0) {
                        removeItems = 1;
                    } else {
                        removeItems++;
                    }
                } else { // 其余时间点仍在时间范围内
                    // Stamps are appended in time order, so the first unexpired one means all
                    // later ones are in the window too.
                    break;
                }
            }
            int mTouchTimeStampsLen = mTouchTimeStamps.size();
            // 只保留仍在时间范围内的时间点
            CopyOnWriteArrayList<Long> touchTimeStamps
                = new CopyOnWriteArrayList<>(
                    mTouchTimeStamps.subList(removeItems, mTouchTimeStampsLen));
            mTouchTimeStamps = touchTimeStamps;
        } catch  (Exception exp) {
            PLog.e("FrequencyLimiter", "delOlderTouchTime e:%s", Log.getStackTraceString(exp));
        }
    }

    /**
     * 每次访问前检查此次访问时间是否符合预定范围
     */
    public boolean check() {
        long nowTime = System.currentTimeMillis();
        if (mTouchTimeStamps.size() < mLimitCount) {
            mTouchTimeStamps.add(nowTime);
            return true;
        }
        // Uses <= here but >= when pruning. Example: limit 3, span 1000, stamps [0,200,400]; at
        // 900 the call is denied; at 1100 the prune keeps [200,400] (1100-200=900 is still in the
        // window) and 1100 is appended.
        if (nowTime - mTouchTimeStamps.get(0) <= mTimeSpan) {
            PLog.w(
                TAG, "freq limit, mLimitCount:%d, mTimeSpan:%d, mTouchTimeStamps.szie:%d",
                mLimitCount, mTimeSpan, mTouchTimeStamps.size()
            );
            return false;
        }
        delOlderTouchTime(nowTime);
        mTouchTimeStamps.add(nowTime);
        return true;
    }

    @Override
    public String toString() {
        return "FrequencyLimiter{" +
                "mLimitCount=" + mLimitCount +
                ", mTimeSpan=" + mTimeSpan +
                ", mTouchTimeStamps=" + mTouchTimeStamps +
                '}';
    }
}
