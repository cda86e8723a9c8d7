package com.valdanor.pinduoduo.arch.vita.database;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.context.VitaContext;

/**
 * Hands an exception of a database call to the provider, which may drop a corrupt database.
 */
public final class VitaDatabaseExceptionHandler {

    private VitaDatabaseExceptionHandler() {
    }

    public static void handleException(@NonNull Exception exception) {
        // Looks the provider up on every call, so the handling follows whichever provider the
        // context holds at that moment.
        VitaContext.getModuleProvider().vitaDatabaseProvider().handleException(exception);
    }
}
