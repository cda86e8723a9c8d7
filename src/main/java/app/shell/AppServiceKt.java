/*
 * Static helpers that take an AppService but never call it: the boolean helpers always return
 * false, the query helpers return null, and the void helpers do nothing.
 */
package app.shell;

import androidx.annotation.Nullable;

import java.util.List;

public final class AppServiceKt {

    public static boolean checkFlag(AppService service, int levelValue) {
        return false;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null.
     */
    public static List queryList(AppService service, String orderId, String instructions, boolean isTest) {
        return null;
    }

    public static void notifyEvent(AppService service, String key) {
    }

    public static void releaseResources(AppService service) {
    }

    @Nullable
    public static String queryString(AppService service, String key) {
        return null;
    }

    public static boolean isReady(AppService appService) {
        return false;
    }

    public static boolean isRunning(AppService appService) {
        return false;
    }
}
