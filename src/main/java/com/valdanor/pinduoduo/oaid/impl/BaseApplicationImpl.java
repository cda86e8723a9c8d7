/*
 * Supplies no application context: getContext always returns null, so callers must cope without
 * one.
 */
package com.valdanor.pinduoduo.oaid.impl;

import android.content.Context;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.IBaseApplication;

public class BaseApplicationImpl implements IBaseApplication {
    public BaseApplicationImpl() {
    }

    @Override
    @Nullable
    public Context getContext() {
        return null;
    }
}
