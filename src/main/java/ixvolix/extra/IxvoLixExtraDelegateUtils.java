/*
 * Static helpers taking an IIxvoLixExtraDelegate that never read it: isXLogEnabled returns false,
 * getPartialSplitTaskConfig returns null and both report methods do nothing, so callers get those
 * fixed results.
 */
package ixvolix.extra;

import androidx.annotation.Nullable;

import com.bytedance.android.ixvolix.IIxvoLixExtraDelegate;

import java.util.HashMap;

public final class IxvoLixExtraDelegateUtils {
    public static boolean isXLogEnabled(IIxvoLixExtraDelegate delegate) {
        return false;
    }

    public static void reportEvent(IIxvoLixExtraDelegate delegate, int type, String message, HashMap tags, HashMap attachments) {
    }

    public static void reportDetail(IIxvoLixExtraDelegate delegate, int type, HashMap tags, HashMap categories, HashMap values) {
    }

    @Nullable
    public static HashMap getPartialSplitTaskConfig(IIxvoLixExtraDelegate delegate) {
        return null;
    }
}
