/*
 * Reports device and network facts through AppTools and android.os.Build, and assembles them into
 * one header pair whose value is a URL query string. The constructor resolves AppTools once from
 * the supplier and fixes the app id. Every other value is read again each time xInfo() is called,
 * so network, channel and operator reflect the moment of the call. Failing system lookups fall
 * back to fixed strings such as "UNKNOWN" or "none" instead of throwing.
 */
package com.valdanor.pinduoduo.arch.foundation.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.valdanor.pinduoduo.arch.foundation.AppTools;
import com.valdanor.pinduoduo.arch.foundation.DeviceTools;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

/**
 * The type Device tools.
 */
public class DeviceToolsImpl implements DeviceTools {
    private final AppTools tools;
    private final Foundation.InitProvider provider;
    private final Supplier<Pair<String, String>> xInfo;

    /**
     * Instantiates a new Device tools.
     *
     * @param supplier the supplier
     * @param provider the provider
     */
    public DeviceToolsImpl(final Supplier<AppTools> supplier, final Foundation.InitProvider provider) {
        this.tools = supplier.get();
        this.provider = provider;

        // An empty or null provider app id falls back to the package name; the choice is made once
        // here and is not revisited.
        String _appId = TextUtils.isEmpty(provider.appId()) ? tools.packageName() : provider.appId();
        // The lambda is not cached, so each get rebuilds the string. Free-text values go through
        // encode, so a model "Pixel 7" becomes "Pixel+7". The appId, platform, SDK int, network,
        // buildNo, internalNo and screen values are appended without encoding.
        this.xInfo = () -> Pair.create(
                "PDD-X-INFO",
                new StringBuilder("deviceId=")
                        .append(encode(tools.deviceId())).append("&appId=").append(_appId).append("&model=")
                        .append(encode(model()))
                        .append("&brand=").append(encode(brand()))
                        .append("&platform=").append(platform()).append("&osVersion=")
                        .append(encode(oSVersion())).append("&osVersionCode=").append(Build.VERSION.SDK_INT)
                        .append("&channel=").append(encode(tools.channelComposite()))
                        .append("&network=").append(simpleNetworkString())
                        .append("&operator=").append(encode(operator()))
                        .append("&buildNo=").append(tools.versionCode())
                        .append("&version=").append(encode(tools.versionName()))
                        .append("&subType=").append(encode(tools.subtype()))
                        .append("&internalNo=").append(Long.toString(tools.internalNo()))
                        .append("&screen=").append(resolution())
                        .toString()
        );
    }

    private static String encode(String input) {
        try {
            // The fallback returns the input unencoded; UTF-8 is a charset every Java platform
            // must support.
            return URLEncoder.encode(input, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
            return input;
        }
    }

    @Override
    public String brand() {
        return Build.BRAND;
    }

    @Override
    public boolean isConnectedOrConnecting() {
        try {
            ConnectivityManager connectivityManager = tools.systemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // No active network counts as disconnected, and a SecurityException from the lookup
            // also yields false.
            return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
        } catch (SecurityException ignored) {
            return false;
        }
    }

    @Override
    public String model() {
        return Build.MODEL;
    }

    @Override
    public String oSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    @SuppressLint("MissingPermission")
    public String operator() {
        String operator = null;
        try {
            operator = SensitiveApi.getOperator(tools.systemService("phone"));
        } catch (SecurityException ignored) {
        }
        // A null operator and a SecurityException both give "UNKNOWN".
        return operator == null ? "UNKNOWN" : operator;
    }

    @Override
    public String platform() {
        return "Android";
    }

    @Override
    public String resolution() {
        WindowManager wm = tools.systemService("window");
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // Width then height in pixels, for example "1080x2340".
            return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
        } else {
            return "UNKNOWN";
        }
    }

    @Override
    public String simpleNetworkString() {
        try {
            ConnectivityManager connectivityManager = tools.systemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = connectivityManager.getActiveNetworkInfo();
            if (active != null) {
                // Mobile and Wi-Fi map to fixed names. Any other type uses its lowercased type
                // name, and String.valueOf turns a null name into "null". No active network, or
                // any exception, gives "none".
                switch (active.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        return "cellular";
                    case ConnectivityManager.TYPE_WIFI:
                        return "wifi";
                    default:
                        return String.valueOf(active.getTypeName()).toLowerCase();
                }
            }
        } catch (Exception ignored) {
        }
        return "none";
    }

    @Override
    @Deprecated
    public Pair<String, String> xInfo() {
        return xInfo.get();
    }
}
