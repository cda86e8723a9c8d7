package com.valdanor.basiccomponent.probe.jni.DataStructure;

import androidx.annotation.Keep;

/**
 * The result of a synchronous TCP probe, parsed from the native library's JSON.
 */
@Keep
public class TcpResponse {
}
