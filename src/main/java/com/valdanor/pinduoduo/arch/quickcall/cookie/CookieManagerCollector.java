/*
 * Returns an OkHttp CookieJar for a module type, from the moduleCookieJarMap cache when present,
 * or else by reflectively creating the class registered for that type in networkClassNameMap. Only
 * a successful instance is cached, so a failed lookup is tried again on every call.
 */
package com.valdanor.pinduoduo.arch.quickcall.cookie;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import app.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.CookieJar;

@Keep
public class CookieManagerCollector {
    /**
     * Keyed by ModuleType.toString(); nothing here fills it, so a class name must be registered
     * before getCookieJar can build a jar for that module.
     */
    public static final Map<String, String> networkClassNameMap = new HashMap();
    public static final Map<ModuleType, CookieJar> moduleCookieJarMap = new HashMap<>();

    @Nullable
    public static CookieJar getCookieJar(@NonNull ModuleType moduleType) {
        CookieJar instance = moduleCookieJarMap.get(moduleType);
        return instance == null ? tryMakeCookieJarInstance(moduleType) : instance;
    }

    @Nullable
    private static CookieJar tryMakeCookieJarInstance(@NonNull ModuleType moduleType) {
        CookieJar cookieJar;
        String className = networkClassNameMap.get(moduleType.toString());
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // newInstance needs an accessible no-argument constructor; any reflection error lands
            // in the catch, is logged and yields null.
            Object instance = Class.forName(className).newInstance();
            // A class that loads but is not a CookieJar yields null and is not cached.
            if (instance instanceof CookieJar) {
                cookieJar = (CookieJar) instance;
                moduleCookieJarMap.put(moduleType, cookieJar);
            } else {
                cookieJar = null;
            }
            return cookieJar;
        } catch (Exception e) {
            Logger.i("CookieManagerCollector", StringHelper.builderFrom("make cookie manager instance error:").append(e.getMessage()).toString());
            return null;
        }
    }
}
