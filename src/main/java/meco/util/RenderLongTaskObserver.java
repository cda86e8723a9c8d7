package meco.util;

/**
 * Told of each task that ran too long in a render process.
 */
public interface RenderLongTaskObserver {
    void onRenderLongTask(String task, String pageUrl, String resourceUrl, long threshold, long startTime,
                          long endTime, boolean taskWasBlockedOrLowPriority);
}
