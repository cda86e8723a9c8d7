/* Stand-in for MMKV's choice after a damaged file (see MMKV.java). */
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
    OnErrorDiscard, OnErrorRecover
}
