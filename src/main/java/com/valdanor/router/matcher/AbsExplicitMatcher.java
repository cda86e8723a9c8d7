/*
 * Base for matchers whose target is a concrete class: generate turns an Activity class into an
 * explicit Intent, and an AndroidX or framework Fragment class into a fresh instance made through
 * its no-argument constructor.
 */
package com.valdanor.router.matcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdanor.router.util.RLog;

/**
 * Activity、Fragment등명시적라우팅
 */
public abstract class AbsExplicitMatcher extends AbsMatcher {

    public AbsExplicitMatcher(int priority) {
        super(priority);
    }

    @Nullable
    @Override
    public Object generate(@NonNull Context context, @NonNull Uri intent, @Nullable Class<?> targetClass) {
        if (targetClass == null) {
            return null;
        }

        Object result = null;
        // Activity is checked first; any other class, or a null target, yields null.
        if (Activity.class.isAssignableFrom(targetClass)) {
            // 명시적라우팅，startActivity
            result = new Intent(context, targetClass);
        } else if (Fragment.class.isAssignableFrom(targetClass)) {
            // 명시적라우팅，Fragment인스턴스생성
            try {
                // Instantiation failures are logged and result stays null, so callers get null
                // rather than an exception.
                result = targetClass.newInstance();
            } catch (Exception e) {
                RLog.e(e);
            }
        } else if (android.app.Fragment.class.isAssignableFrom(targetClass)) {
            // 명시적라우팅，Fragment인스턴스생성
            try {
                result = targetClass.newInstance();
            } catch (Exception e) {
                RLog.e(e);
            }
        }

        return result;
    }
}
