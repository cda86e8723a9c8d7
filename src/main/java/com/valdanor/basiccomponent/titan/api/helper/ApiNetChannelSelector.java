/*
 * Decides, per API request, whether it may use the Titan long-link channel, and writes a numeric
 * reason code for each refusal into an AtomicInteger. One shared instance holds the lists that
 * canUseLongLink checks. The enabled-host list starts with three built-in hosts, grows in init and
 * can be replaced from remote configuration, which can also replace the path blacklist. The
 * fast-reject and big-body lists only grow, through addFastRejectApi and putBigBodyApi. All lists
 * are copy-on-write, so canUseLongLink can iterate them while listeners or callers change them.
 */
package com.valdanor.basiccomponent.titan.api.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.api.TitanApiRequest;
import com.valdanor.basiccomponent.titan.util.TitanUtil;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import config.api.ConfigChangeListener;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiNetChannelSelector {
    private static final String TAG = "ApiNetChannelSelector";

    /**
     * The holder class loads only on the first getInstance call, so JVM class initialization
     * creates the instance lazily and exactly once.
     */
    public static class SingletonHolder {
        private static final ApiNetChannelSelector INSTANCE = new ApiNetChannelSelector();

        private SingletonHolder() {}
    }

    private ApiNetChannelSelector() {}

    public static final ApiNetChannelSelector getInstance() {
        return ApiNetChannelSelector.SingletonHolder.INSTANCE;
    }

    public static final String LONGLINK_ENBALE_HOST_CONFIG_KEY = "titan.longlink_enable_hosts";

    public static final String API_USE_LONGLINK_BLACKLIST_CONFIG_KEY = "titan.api_use_longlink_blacklist";

    /**
     * Checked before any host or path test; while false, every request with a URL is refused with
     * code 107.
     */
    private boolean titanApiEnable = true; //使用长链通道的开关

    private CopyOnWriteArrayList<String> apiUseLongLinkBlacklist = new CopyOnWriteArrayList<>();

    private CopyOnWriteArrayList<String> apiFastRejectList = new CopyOnWriteArrayList<>();

    private CopyOnWriteArrayList<String> apiBigBodyList = new CopyOnWriteArrayList<>();

    /**
     * Default hosts. init appends to them, while a nonempty configured list clears and replaces
     * them, built-ins included.
     */
    private CopyOnWriteArrayList<String> longLinkEnableHosts = new CopyOnWriteArrayList<String>() {{
        add("api.alpha.example");
        add("api.beta.example");
        add("apiv2.gamma.example");
    }};

    /**
     * An empty string or an empty parsed list leaves the blacklist as it is, so configuration
     * cannot clear it; a nonempty list replaces all of its contents.
     */
    private void updateApiUseLongLinkBlackList(String strBlackList) {
        if (!TextUtils.isEmpty(strBlackList)) {
            List<String> blackList = JsonUtils.fromJsonList(strBlackList, String.class);
            if (!blackList.isEmpty()) {
                apiUseLongLinkBlacklist.clear();
                apiUseLongLinkBlacklist.addAll(blackList);
            }
        }
    }

    /**
     * Follows the same replace-only-when-nonempty rule: a configured value of ["h1.example"]
     * leaves exactly that one host enabled and drops the three defaults.
     */
    private void updateLongLinkEnableHosts(String longLinkEnableHost) {
        if (!TextUtils.isEmpty(longLinkEnableHost)) {
            List<String> blackList = JsonUtils.fromJsonList(longLinkEnableHost, String.class);
            if (!blackList.isEmpty()) {
                longLinkEnableHosts.clear();
                longLinkEnableHosts.addAll(blackList);
            }
        }
    }

    //被服务器快速拒绝的api加入名单，之后不再走长链
    public void addFastRejectApi(String msg) {
        // Empty values are ignored; others are appended without a duplicate check and later
        // matched against request paths.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        apiFastRejectList.add(msg);
    }

    /**
     * The checks run in a fixed order, and the first one that fails sets the code; connectTypeOut
     * is left unchanged when the method returns true.
     */
    public boolean canUseLongLink(@NonNull TitanApiRequest request, AtomicInteger connectTypeOut) {
        if (TextUtils.isEmpty(request.getUrl())) {
            connectTypeOut.set(100);
            return false;
        }

        if (!titanApiEnable) {
            connectTypeOut.set(107);
            return false;
        }

        // A disconnected channel refuses only requests that do not wait for the long link; a
        // waiting request goes on to the host checks.
        if (!Titan.isConnected() && !request.isWaitLongLink()) {
            connectTypeOut.set(106);
            return false;
        }

        try {
            // A malformed URL makes the URI constructor throw, which reaches the catch below and
            // sets code 110.
            URI url = new URI(request.getUrl());
            String host = url.getHost();
            if (TextUtils.isEmpty(host)) {
                Logger.w(TAG, "url:%s, host is empty", request.getUrl());
                connectTypeOut.set(102);
                return false;
            }
            if (!longLinkEnableHosts.contains(host)) {
                Logger.d(TAG, "url:%s, host cannot use longlink", request.getUrl());
                connectTypeOut.set(103);
                return false;
            }

            String path = url.getPath();
            // The fast-reject list is checked first, then the big-body list, then the configured
            // blacklist, so a path in several lists reports 104, then 111, then 105.
            if (TitanUtil.isApiMatch(path, apiFastRejectList)) {
                Logger.w(TAG, "url:%s, fast rejected!", request.getUrl());
                connectTypeOut.set(104);
                return false;
            }
            
            if (TitanUtil.isApiMatch(path, apiBigBodyList)) {
                Logger.w(TAG, "url:%s, request too big!", request.getUrl());
                connectTypeOut.set(111);
                return false;
            }

            if (TitanUtil.isApiMatch(path, apiUseLongLinkBlacklist)) {
                Logger.i(TAG, "url:%s, api in black list", request.getUrl());
                connectTypeOut.set(105);
                return false;
            }
        } catch (Exception e) {
            Logger.e(TAG, "url:%s, e:%s", request.getUrl(), e.toString());
            connectTypeOut.set(110);
            return false;
        }
        return true;
    }

    /**
     * Each call registers two new listeners. The hosts passed in are added first, then the
     * configured value is read at once and, if nonempty, replaces the whole list.
     */
    public void init(List<String> longLinkEnableHosts) {
        Logger.i(TAG, "initLongLinkEnableHosts %s", longLinkEnableHosts);
        if (longLinkEnableHosts != null && !longLinkEnableHosts.isEmpty()) {
            this.longLinkEnableHosts.addAll(longLinkEnableHosts);
        }
        String longLinkEnableHostsConfigKey = Titan.getAppDelegate().getBizFuncDelegate().getLongLinkEnableHostsConfigKey();
        Logger.i(TAG, "longLinkEnableHostsConfigKey:%s", longLinkEnableHostsConfigKey);
        // An empty key from the business delegate falls back to the built-in key; the blacklist
        // key below falls back the same way.
        if (TextUtils.isEmpty(longLinkEnableHostsConfigKey)) {
            longLinkEnableHostsConfigKey = LONGLINK_ENBALE_HOST_CONFIG_KEY;
        }
        String apiUseLonglinkBlackListConfigKeys = Titan.getAppDelegate().getBizFuncDelegate().getApiUseLonglinkBlackListConfigKey();
        Logger.i(TAG, "apiUseLonglinkBlackListConfigKeys:%s", apiUseLonglinkBlackListConfigKeys);
        if (TextUtils.isEmpty(apiUseLonglinkBlackListConfigKeys)) {
            apiUseLonglinkBlackListConfigKeys = API_USE_LONGLINK_BLACKLIST_CONFIG_KEY;
        }

        updateLongLinkEnableHosts(Configuration.getInstance().getConfiguration(longLinkEnableHostsConfigKey, ""));
        final String finalLongLinkEnableHostsConfigKey = longLinkEnableHostsConfigKey;
        Configuration.getInstance().registerListener(longLinkEnableHostsConfigKey, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String curValue) {
                Logger.i(TAG, "key:%s onConfigChanged curValue:%s", key, curValue);
                // The key is compared without regard to case; a key that does not match is only
                // logged.
                if (finalLongLinkEnableHostsConfigKey.equalsIgnoreCase(key)) {
                    updateLongLinkEnableHosts(curValue);
                } else {
                    Logger.w(TAG, "LONGLINK_ENBALE_HOST_CONFIG_KEY key:%s mismatch", key);
                }
            }
        });

        updateApiUseLongLinkBlackList(Configuration.getInstance().getConfiguration(apiUseLonglinkBlackListConfigKeys, ""));
        final String finalApiUseLonglinkBlackListConfigKeys = apiUseLonglinkBlackListConfigKeys;
        Configuration.getInstance().registerListener(apiUseLonglinkBlackListConfigKeys, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String curValue) {
                Logger.i(TAG, "key:%s onConfigChanged curValue:%s", key, curValue);
                if (finalApiUseLonglinkBlackListConfigKeys.equalsIgnoreCase(key)) {
                    updateApiUseLongLinkBlackList(curValue);
                } else {
                    Logger.w(TAG, "API_USE_LONGLINK_BLACKLIST_CONFIG_KEY key:%s mismatch", key);
                }
            }
        });
    }

    //将请求参数太大的api放入大包黑名单
    public void putBigBodyApi(String bigBodyApi) {
        // Unlike the fast-reject list, this list skips duplicates, so each API appears at most
        // once.
        if (!TextUtils.isEmpty(bigBodyApi) && !apiBigBodyList.contains(bigBodyApi)) {
            apiBigBodyList.add(bigBodyApi);
            Logger.i(TAG, "currentAllBigBodyApi:" + apiBigBodyList.toString());
        }
    }

    /**
     * set titan api call enable.
     *
     * @param enable is enable for titan api call
     */
    public void setTitanApiEnable(boolean enable) {
        // Affects only later canUseLongLink calls.
        Logger.i(TAG, "setTitanApiEnable titanApiEnable:%s, enable:%s", titanApiEnable, enable);
        titanApiEnable = enable;
    }
}
