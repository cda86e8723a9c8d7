/*
 * Looks up the running application's own ApplicationInfo through its PackageManager, wrapped as a
 * Callable so the lookup can run later or on another thread.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import android.app.Application;
import android.content.pm.PackageManager;

import java.util.concurrent.Callable;

public final class ApplicationInfoCallable implements Callable {

    public final Application application;

    public ApplicationInfoCallable(Application application) {
        this.application = application;
    }

    @Override
    public Object call() throws PackageManager.NameNotFoundException {
        // GET_META_DATA makes the returned info carry its metaData bundle. A NameNotFoundException
        // is not caught here and reaches whoever calls call().
        return application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
    }
}
