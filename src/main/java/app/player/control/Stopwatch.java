/*
 * Contract for timers that add up elapsed time and count retries, with a shared pause, reset and
 * release lifecycle.
 */
package app.player.control;

/*
 * 计时器，记录累计时间和重试次数
 */
public interface Stopwatch {
    /**
     * 如果正在计时，则停止计时，并记录用过的时间
     */
    void pause();

    /**
     * 将计时置零，重置重试次数
     */
    void reset();

    /**
     * Called when the owner is finished with the timer; implementations may unregister listeners
     * or cancel pending tasks here.
     */
    void release();

    /**
     * 获取累计消耗的时间
     */
    long getElapsedTime();

    /**
     * 获取已经重试的次数
     */
    int getRetryCount();
}
