/*
 * Callback contract. handleMessage receives a non-null Message and an optional uuid.
 * onNativeInvoke takes a type code and an optional Bundle and returns a boolean.
 */
package com.media.tronplayer;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IMessenger {
    void handleMessage(@NonNull Message msg, @Nullable String uuid);

    boolean onNativeInvoke(int type, @Nullable Bundle args);
}
