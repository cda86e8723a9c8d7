/*
 * Takes the installed APK file at the app's sourceDir and hands its path to
 * ZipUtil.findCustomIdsInSignatureV2, returning whatever IDs it finds.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import android.app.Application;

import com.valdanor.pinduoduo.arch.foundation.internal.util.ZipUtil;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class SignatureIdsCallable implements Callable {

    public final Application application;

    public SignatureIdsCallable(Application application) {
        this.application = application;
    }

    @Override
    public Object call() throws IOException {
        // An IOException raised while reading the file is not handled here and reaches the caller
        // of call().
        return ZipUtil.findCustomIdsInSignatureV2(application.getApplicationInfo().sourceDir);
    }
}
