package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;

/**
 * A sync request handed to the native long link as it is.
 */
@Keep
public class TitanSyncRequest {
}
