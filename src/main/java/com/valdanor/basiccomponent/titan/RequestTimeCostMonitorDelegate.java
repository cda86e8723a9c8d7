/*
 * Static holder for a replaceable IRequestTimeCostMonitorDelegate. recordOnlyShortLink forwards to
 * whichever delegate is current, and the default one ignores every call.
 */
package com.valdanor.basiccomponent.titan;

public class RequestTimeCostMonitorDelegate {

    public static IRequestTimeCostMonitorDelegate iRequestTimeCostMonitorDelegate =
            new IRequestTimeCostMonitorDelegate() {
                @Override
                public void recordOnlyShortLink(String requestId) {

                }
            };

    public static void recordOnlyShortLink(String requestId) {
        iRequestTimeCostMonitorDelegate.recordOnlyShortLink(requestId);
    }

    /**
     * Passing null makes later recordOnlyShortLink calls throw NullPointerException.
     */
    public static void setiRequestTimeCostMonitorDelegate(IRequestTimeCostMonitorDelegate delegate) {
        iRequestTimeCostMonitorDelegate = delegate;
    }

    public interface IRequestTimeCostMonitorDelegate {
        void recordOnlyShortLink(String requestId);
    }
}
