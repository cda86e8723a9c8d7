/*
 * Fetches the running application's own PackageInfo from the PackageManager, wrapped as a deferred
 * Callable.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import android.app.Application;
import android.content.pm.PackageManager;

import java.util.concurrent.Callable;

public final class PackageInfoCallable implements Callable {

    public final Application application;

    public PackageInfoCallable(Application application) {
        this.application = application;
    }

    @Override
    public Object call() throws PackageManager.NameNotFoundException {
        // Flags 0 request no extra sections, yet the version code and name are still filled in. A
        // NameNotFoundException propagates to the caller.
        return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
    }
}
