package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * What every long-link answer carries: the business code and its message.
 */
@Keep
public class TitanResponse {
    public int bizCode;
    /**
     * Null when the answer carries no message.
     */
    @Nullable
    public String bizErrMsg;
}
