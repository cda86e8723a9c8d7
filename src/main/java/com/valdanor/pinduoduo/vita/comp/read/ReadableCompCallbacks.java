/*
 * Static start and end hooks for a readable component listener; both bodies are empty and invoke
 * nothing.
 */
package com.valdanor.pinduoduo.vita.comp.read;

import com.valdanor.pinduoduo.arch.vita.fs.comp.ReadableVitaComp;

public final class ReadableCompCallbacks {
    public static void notifyCompStart(ReadableVitaComp.Listener listener, ReadableVitaComp comp) {
    }

    public static void notifyCompEnd(ReadableVitaComp.Listener listener, ReadableVitaComp comp) {
    }
}
