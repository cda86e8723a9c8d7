/*
 * A stateless predicate that passes strings that are neither null nor empty, so the single shared
 * INSTANCE serves all callers.
 */
package app.crash.util;

import android.text.TextUtils;

import com.valdanor.pinduoduo.arch.foundation.function.Predicate;

public final class NonEmptyStringPredicate implements Predicate
{

    public static final NonEmptyStringPredicate INSTANCE = new NonEmptyStringPredicate();

    @Override
    public final boolean test(java.lang.Object obj)
    {
        // Any non-String argument fails this cast.
        return !TextUtils.isEmpty((String)obj);
    }
}
