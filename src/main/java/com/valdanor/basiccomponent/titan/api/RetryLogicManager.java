/*
 * Decides whether a failed network request may be retried, based on the URL's path, whether it is
 * a POST, and an error code. A global switch comes from an AB flag and is refreshed by an AB
 * listener. Four path lists are loaded from a JSON configuration value and replaced when that
 * value changes. canRetry extracts the path, picks a list by error code and method, and asks
 * isApiMatch. isApiMatch accepts exact entries or patterns with a "{0}" path segment. When the
 * switch is off, the URL is empty or anything throws, the answer stays true.
 */
package com.valdanor.basiccomponent.titan.api;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.foundation.json.JSONFormatUtils;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;

import app.util.StringHelper;
import exp.listener.AbChangeListener;
import config.api.ConfigChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RetryLogicManager {
    public static final String TAG = "RetryLogicManager";
    private static final String CONFIG_FOR_RETRY_TITAN_API = "titan.config_for_retry_titan_apis";
    private static final String ABKEY_ENABLE_RETRY_API_LOGIC_CONTROL = "abkey_eanble_retry_titan_api_logic_control_5270";
    private static RetryLogicManager sInstace;
    /**
     * Static but written by the constructor and the AB listener, so it reflects the latest flag
     * value for every caller.
     */
    private static boolean enableRetryLogic;
    /**
     * The lists start empty, so before any configuration arrives no path is blacklisted and the
     * POST whitelist matches nothing.
     */
    private List<String> blackListWhenGetNotSure = new ArrayList<>();
    private List<String> blackListWhenPostNotSure = new ArrayList<>();
    private List<String> blackListWhenGetReachGlb = new ArrayList<>();
    private List<String> whiteListWhenReachGlb = new ArrayList<>();

    /**
     * Reads the AB flag and configuration once, then registers listeners so later changes update
     * the same instance. The configuration is read with an empty default, which updateConfig
     * treats as "keep current lists".
     */
    public RetryLogicManager() {
        enableRetryLogic = AbTest.instance().isFlowControl(ABKEY_ENABLE_RETRY_API_LOGIC_CONTROL, false);
        Logger.i(TAG, "init enableRetryLogic:%s", enableRetryLogic);
        AbTest.instance().addAbChangeListener(new AbChangeListener() {
            public void onABChanged() {
                enableRetryLogic = AbTest.instance().isFlowControl(ABKEY_ENABLE_RETRY_API_LOGIC_CONTROL, false);
                Logger.i(TAG, "update enableRetryLogic:%s", enableRetryLogic);
            }
        });
        updateConfig(Configuration.getInstance().getConfiguration(CONFIG_FOR_RETRY_TITAN_API, ""), true);
        Configuration.getInstance().registerListener(CONFIG_FOR_RETRY_TITAN_API, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
                // The listener is registered for this key, but the key is checked again so that
                // only this value replaces the lists.
                if (CONFIG_FOR_RETRY_TITAN_API.equals(key)) {
                    updateConfig(newValue, false);
                }
            }
        });
    }

    /**
     * Lazily creates the single instance. The second null check inside the class lock stops two
     * racing threads from both running the constructor and registering listeners twice.
     */
    public static RetryLogicManager getInstance() {
        if (RetryLogicManager.sInstace == null) {
            synchronized (RetryLogicManager.class) {
                if (RetryLogicManager.sInstace == null)
                    sInstace = new RetryLogicManager();
            }
        }
        return sInstace;
    }

    private static String getPathFromUrl(@NonNull String url) {
        String path = "";
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                path = uri.getPath();
                if (path != null && !path.startsWith("/")) {
                    path = "/" + path;
                }
            } else {
                Logger.e(TAG, "url:%s parse null", url);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "getPathFromUrl e:%s", e.getMessage());
        }
        return path;
    }

    /**
     * An empty or null path never matches. An exact list entry matches first. Otherwise each entry
     * that contains "{0}" is tried as a pattern: the literal text before "{" must be a prefix of
     * the path, and the whole entry, with each "{0}" replaced by one non-slash segment, must match
     * the whole path.
     */
    private static boolean isApiMatch(String api, List<String> apiBlackList) {
        if (TextUtils.isEmpty(api)) {
            return false;
        }
        if (apiBlackList != null && !apiBlackList.isEmpty()) {
            if (apiBlackList.contains(api)) {
                return true;
            }
            for (String pattern : apiBlackList) {
                if (pattern.contains("{0}")) {
                    int index = pattern.indexOf('{');
                    if (index == -1) {
                        Logger.e(TAG, "parse pattern error， pattern:%s", pattern);
                        continue;
                    }
                    // A cheap prefix test skips compiling a regex for patterns that cannot match.
                    if (!api.startsWith(pattern.substring(0, index))) {
                        continue;
                    }
                    // "{0}" stands for a single path segment
                    String regex = StringHelper.builderFrom("^").append(pattern.replace("{0}", "([^/]+?)")).append("$").toString();
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(api);
                    if (m.matches()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * An empty value changes nothing. A list that is absent (null) in the JSON keeps its previous
     * value, so a partial config updates only the lists it names. The JSON field
     * whiteListWhenPostReachGlb fills whiteListWhenReachGlb. A parse error is caught and logged,
     * and the lists stay as they were.
     */
    private void updateConfig(String config, boolean isInit) {
        try {
            Logger.i(TAG, "updateConfig isInit:%s json:%s", isInit, config);
            if (!TextUtils.isEmpty(config)) {
                RetryLogicConfigModel config1 = JSONFormatUtils.fromJson(config, RetryLogicConfigModel.class);
                if (config1 != null) {
                    if (config1.blackListWhenGetNotSure != null) {
                        blackListWhenGetNotSure = config1.blackListWhenGetNotSure;
                    }
                    if (config1.blackListWhenPostNotSure != null) {
                        blackListWhenPostNotSure = config1.blackListWhenPostNotSure;
                    }
                    if (config1.blackListWhenGetReachGlb != null) {
                        blackListWhenGetReachGlb = config1.blackListWhenGetReachGlb;
                    }
                    if (config1.whiteListWhenPostReachGlb != null) {
                        whiteListWhenReachGlb = config1.whiteListWhenPostReachGlb;
                    }
                }
                Logger.i(TAG, "blackListWhenGetNotSure:%s , blackListWhenPostNotSure:%s ,blackListWhenGetReachGlb:%s ,whiteListWhenReachGlbJson:%s",
                        blackListWhenGetNotSure, blackListWhenPostNotSure, blackListWhenGetReachGlb, whiteListWhenReachGlb);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "e:msg:%s", e.getMessage());
        }
    }

    /**
     * Starts from true. netError 1 always allows a retry. netError 0 allows it unless the path is
     * on the GET or POST "NotSure" blacklist. netError 2 allows a GET unless it is blacklisted,
     * but allows a POST only when the path is whitelisted. Any other code keeps true. Example:
     * netError 2, POST, empty whitelist gives false.
     */
    public boolean canRetry(int netError, String url, boolean isPost) {
        boolean canRetry = true;
        try {
            if (enableRetryLogic && !TextUtils.isEmpty(url)) {
                String api = getPathFromUrl(url);
                switch (netError) {
                    case 1:
                        canRetry = true;
                        break;
                    case 0:
                        if (isPost) {
                            canRetry = !isApiMatch(api, blackListWhenPostNotSure);
                        } else {
                            canRetry = !isApiMatch(api, blackListWhenGetNotSure);
                        }
                        break;
                    case 2:
                        if (isPost) {
                            canRetry = isApiMatch(api, whiteListWhenReachGlb);
                        } else {
                            canRetry = !isApiMatch(api, blackListWhenGetReachGlb);
                        }
                        break;
                }
                Logger.i(TAG, "api:%s,isPostMethod:%s,canRetry:%s", api, isPost, canRetry);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "canRetry:%s", e.getMessage());
        }
        return canRetry;
    }

    @Keep
    public static class RetryLogicConfigModel {
        public List<String> blackListWhenGetNotSure;
        public List<String> blackListWhenPostNotSure;
        public List<String> blackListWhenGetReachGlb;
        public List<String> whiteListWhenPostReachGlb;
    }

}
