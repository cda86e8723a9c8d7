/*
 * Decides whether a URL being routed should be blocked, using two remotely configured rule sets:
 * one checked for every navigation and one checked only for boot redirects. A host object set
 * through init supplies config values, experiment checks, URL normalization and the callbacks for
 * interception and going home, and checks return false until it is set. The first check parses and
 * filters both sets and registers a config listener. After that, config pushes replace a set as a
 * whole. Each config entry matches either by a regex on the raw URL or by scheme, host, path,
 * query and experiment rules on the normalized URI.
 */
package com.valdanor.router.risk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.router.risk.RiskUrlInterceptConfigParser.ConfigEntity;
import com.valdanor.router.risk.RiskUrlInterceptConfigParser.Query;
import com.valdanor.router.risk.RiskUrlInterceptConfigParser.RegexRule;
import com.valdanor.router.risk.RiskUrlInterceptConfigParser.Rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton. Its mutable state is the host and the two filtered lists, and each is
 * swapped as a whole, so readers copy the field once and work on that snapshot.
 */
public final class RiskUrlInterceptManager {

    private static final String TAG = "RiskUrlInterceptManager";
    /**
     * Used both to read the initial value and to register for pushes.
     */
    public static final String ALL_SCENE_CONFIG_KEY = "router.all_scene_risk_url_intercept_config";
    public static final String DP_SCENE_CONFIG_KEY = "router.dp_scene_risk_url_intercept_config";
    private static final String SCENE_ALL = "all_scene";
    private static final String SCENE_DEEPLINK = "deeplink_scene";

    /**
     * The holder class is initialized on the first getInstance call, and the JVM guarantees
     * INSTANCE is built exactly once.
     */
    public static class SingletonHolder {
        private static final RiskUrlInterceptManager INSTANCE = new RiskUrlInterceptManager();

        private SingletonHolder() {
        }
    }

    @NonNull
    public static RiskUrlInterceptManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Set only after both lists are parsed and both listeners registered, so a thread that reads
     * true here never registers the listeners again.
     */
    private volatile boolean mConfigLoaded;
    /**
     * Stays null until a non-empty, validated config is parsed. A later failed or empty update
     * keeps the old list instead of clearing it.
     */
    @Nullable
    private volatile List<ConfigEntity> mAllSceneConfig;
    @Nullable
    private volatile List<ConfigEntity> mDpSceneConfig;
    @Nullable
    private volatile RiskUrlHost mHost;

    /**
     * Pushes for any key other than the two known ones are ignored. A push can arrive while
     * matching is running, which is why the lists are replaced rather than changed in place.
     */
    private final RiskUrlConfigListener mConfigListener = new RiskUrlConfigListener() {
        @Override
        public void onConfigChanged(@NonNull String key, @Nullable String configString) {
            if (TextUtils.equals(ALL_SCENE_CONFIG_KEY, key)) {
                syncParseConfig(configString, SCENE_ALL);
            } else if (TextUtils.equals(DP_SCENE_CONFIG_KEY, key)) {
                syncParseConfig(configString, SCENE_DEEPLINK);
            }
        }
    };

    private RiskUrlInterceptManager() {
    }

    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 懒加载风险 URL 配置，仅首次调用时从配置中心读取并解析，之后复用内存缓存
     */
    private void ensureConfigLoaded(@NonNull RiskUrlHost host) {
        // Double-checked locking: the volatile read avoids locking on every check, and the second
        // read inside the lock stops two first callers from both parsing and registering.
        if (mConfigLoaded) {
            return;
        }
        synchronized (this) {
            if (mConfigLoaded) {
                return;
            }
            Logger.i(TAG, "lazy load risk url config");
            // The empty default sends a missing key into syncParseConfig's early return, so that
            // scene's list stays null.
            syncParseConfig(host.getConfigValue(ALL_SCENE_CONFIG_KEY, ""), SCENE_ALL);
            syncParseConfig(host.getConfigValue(DP_SCENE_CONFIG_KEY, ""), SCENE_DEEPLINK);
            host.registerConfigListener(ALL_SCENE_CONFIG_KEY, mConfigListener);
            host.registerConfigListener(DP_SCENE_CONFIG_KEY, mConfigListener);
            mConfigLoaded = true;
        }
    }

    private boolean matchAllSceneConfig(@Nullable String oriUrl, @Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        List<ConfigEntity> config = mAllSceneConfig;
        if (config == null || config.isEmpty()) {
            return false;
        }
        return matchConfig(oriUrl, uri, config);
    }

    private boolean matchDpSceneConfig(@Nullable String oriUrl, @Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        List<ConfigEntity> config = mDpSceneConfig;
        if (config == null || config.isEmpty()) {
            return false;
        }
        return matchConfig(oriUrl, uri, config);
    }

    /**
     * Entries are tried in order, and the first match returns true. An entry whose regex is
     * enabled both by itself and by the host is decided only by the regex and never falls through
     * to its rule list. Otherwise each rule is an alternative, and it matches only when every
     * constraint it sets passes. A null list means that constraint is not checked.
     */
    private boolean matchConfig(@Nullable String url, @NonNull Uri uri, @NonNull List<ConfigEntity> configList) {
        RiskUrlHost host = mHost;
        if (host == null) {
            return false;
        }
        for (int configIndex = 0; configIndex < configList.size(); configIndex++) {
            ConfigEntity configEntity = configList.get(configIndex);
            if (configEntity == null) {
                Logger.i(TAG, "Config %s null", configIndex);
                continue;
            }
            RegexRule regexRule = configEntity.regexRule;
            if (host.isRegexMatchEnabled() && regexRule != null && regexRule.useRegexMatch) {
                if (matchRegex(host, url, regexRule.regexContent, regexRule.regexExp, regexRule.regexExpValue)) {
                    return true;
                }
                continue;
            }

            if (configEntity.ruleList == null) {
                Logger.i(TAG, "Config illegal, rules is null");
                continue;
            }

            // Opaque URIs such as mailto:x have no host, path or query parameters to compare, and
            // getQueryParameterNames throws on them, so the entry is skipped.
            if (!uri.isHierarchical()) {
                Logger.e(TAG, "uri not isHierarchical!!!");
                continue;
            }

            String scheme = uri.getScheme();
            String uriHost = uri.getHost();
            String path = uri.getPath();
            Set<String> queryNames = uri.getQueryParameterNames();
            if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                path = path.substring(1);
            }
            for (int ruleIndex = 0; configEntity.ruleList != null && ruleIndex < configEntity.ruleList.size(); ruleIndex++) {
                Rule rule = configEntity.ruleList.get(ruleIndex);
                if (rule == null) {
                    continue;
                }
                Logger.i(TAG, "config [%s] rule %s start match", configIndex, ruleIndex);
                if (rule.schemeList != null && !rule.schemeList.contains(scheme)) {
                    Logger.i(TAG, "config [%s] rule %s SCHEME[%s] not match", configIndex, ruleIndex, scheme);
                    continue;
                }
                // Plain string suffix test: suffix "example.com" accepts "m.example.com" and any
                // other host ending in those characters. A missing or empty URI host never passes.
                if (rule.hostList != null) {
                    boolean endsWith = false;
                    for (String hostSuffix : rule.hostList) {
                        if (!TextUtils.isEmpty(uriHost) && uriHost.endsWith(hostSuffix)) {
                            endsWith = true;
                            break;
                        }
                    }
                    if (!endsWith) {
                        Logger.i(TAG, "config [%s] rule %s HOST[%s] not match", configIndex, ruleIndex, uriHost);
                        continue;
                    }
                }
                if (rule.pathList != null && !rule.pathList.contains(path)) {
                    Logger.i(TAG, "config [%s] rule %s PATH[%s] not match", configIndex, ruleIndex, path);
                    continue;
                }
                // An exclude entry vetoes the rule when its key is present and either the entry
                // has no value or the parameter equals its value. For example, {key "from", value
                // "app"} vetoes ?from=app but not ?from=web.
                if (!isEmpty(rule.excludeQueryList)) {
                    boolean hitExcludeQuery = false;
                    for (Query query : rule.excludeQueryList) {
                        if (query == null || TextUtils.isEmpty(query.key) || !queryNames.contains(query.key)) {
                            continue;
                        }
                        if (TextUtils.isEmpty(query.value)) {
                            Logger.i(TAG, "EXCLUDE_QUERY[%s] not allow rewrite", query.key);
                            hitExcludeQuery = true;
                            break;
                        }
                        if (TextUtils.equals(uri.getQueryParameter(query.key), query.value)) {
                            Logger.i(TAG, "EXCLUDE_QUERY[%s][%s] not allow rewrite", query.key, query.value);
                            hitExcludeQuery = true;
                            break;
                        }
                    }
                    if (hitExcludeQuery) {
                        continue;
                    }
                }
                if (rule.queryList != null) {
                    // 至少有一个有效 query 且全部匹配时才算匹配
                    boolean queryMatched = false;
                    for (Query query : rule.queryList) {
                        if (query == null || TextUtils.isEmpty(query.key)) {
                            continue;
                        }
                        String queryValue = uri.getQueryParameter(query.key);
                        // A present parameter fails only when the rule names a different value. An
                        // absent one fails when the rule names a value or sets justMatchKeyExist
                        // to 1. So {key "id", value "7"} passes ?id=7 and fails both ?id=8 and a
                        // missing id, while {key "id"} with no value and justMatchKeyExist 0
                        // passes either way.
                        boolean mismatch = queryValue != null
                                ? !TextUtils.isEmpty(query.value) && !TextUtils.equals(query.value, queryValue)
                                : query.justMatchKeyExist == 1 || !TextUtils.isEmpty(query.value);
                        if (mismatch) {
                            queryMatched = false;
                            break;
                        }
                        queryMatched = true;
                    }
                    if (!queryMatched) {
                        Logger.i(TAG, "config [%s] rule %s query not match", configIndex, ruleIndex);
                        continue;
                    }
                }
                // The experiment gate comes last. A rule lacking exp or value matches outright;
                // otherwise the host's experiment result alone decides, and a miss moves on to the
                // next rule.
                if (TextUtils.isEmpty(rule.exp) || TextUtils.isEmpty(rule.value) || host.isExpHit(rule.exp, rule.value)) {
                    Logger.w(TAG, "Uri Rule Match Success ---> Intercept Route");
                    return true;
                }
                Logger.i(TAG, "config [%s] rule %s EXP[%s] not allow rewrite", configIndex, ruleIndex, rule.exp);
            }
        }
        return false;
    }

    /**
     * The experiment gate applies only when both regexExp and regexExpValue are set. The regex is
     * then searched in the URL as the caller passed it, not in its normalized form.
     */
    private boolean matchRegex(RiskUrlHost host, @Nullable String oriUrl, @Nullable String regex, @Nullable String regexExp, @Nullable String regexExpValue) {
        if (!TextUtils.isEmpty(regexExp) && !TextUtils.isEmpty(regexExpValue)) {
            if (!host.isExpHit(regexExp, regexExpValue)) {
                Logger.i(TAG, "config exp not allow rewrite [%s]", regexExp);
                return false;
            }
        }
        boolean match = RiskUrlRegexMatchUtils.matchRegex(oriUrl, regex);
        if (match) {
            Logger.e(TAG, "Regex Match Success ---> Intercept Route, oriUrl: %s, regexContent: %s", oriUrl, regex);
        }
        return match;
    }

    /**
     * 检查risk url
     *
     * @return true表示已拦截，false表示未拦截（正常url）
     */
    public boolean checkRiskUrlIfNeeded(@Nullable String url, boolean fromBootRedirect) {
        // Every early exit returns false (not intercepted). Config is loaded only after the cheap
        // gates pass, so with interception disabled it is never read.
        RiskUrlHost host = mHost;
        if (host == null) {
            Logger.e(TAG, "checkRiskUrlIfNeeded host is null!!!");
            return false;
        }

        if (!host.isInterceptEnabled()) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }
        ensureConfigLoaded(host);

        Logger.i(TAG, "Url: %s", url);
        Logger.i(TAG, "fromSplash: %s", fromBootRedirect);
        // The normalized form is used only for rule matching. The original url goes to regex
        // matching and to onIntercepted.
        String normalizedUrl = host.normalizeUrl(url);
        if (TextUtils.isEmpty(normalizedUrl)) {
            return false;
        }
        Uri uri = Uri.parse(normalizedUrl);
        if (uri == null) {
            return false;
        }
        // All-scene rules take priority. Deeplink rules are tried only for boot redirects and only
        // after the all-scene set misses, and onIntercepted's first argument tells the host which
        // set hit.
        if (matchAllSceneConfig(url, uri)) {
            Logger.e(TAG, "Match Success ---> Intercept Route[%s] \n url: %s \n URI: %s", "AllScene", url, uri);
            host.onIntercepted(true, url, fromBootRedirect);
            return true;
        }
        if (fromBootRedirect && matchDpSceneConfig(url, uri)) {
            Logger.e(TAG, "Match Success ---> Intercept Route[%s] \n url: %s \n URI: %s", "DpScene", url, uri);
            host.onIntercepted(false, url, true);
            return true;
        }
        return false;
    }

    /**
     * 初始化风险 URL 拦截管理器
     *
     * @param host 宿主接口，提供版本号，配置值等能力
     */
    public void init(@NonNull RiskUrlHost host) {
        // The stack trace records who called init. Each call replaces the host, and a null host is
        // logged and ignored, keeping the previous one. Config already loaded stays loaded, with
        // its listeners still on the host that loaded it.
        Logger.i(TAG, "RiskUrlInterceptManager#init host: %s", host);
        Logger.i(TAG, new Throwable("RiskUrlInterceptManager#init"));
        if (host == null) {
            Logger.e(TAG, "init host is null");
            return;
        }
        mHost = host;
    }

    /**
     * Does nothing before init or with a null context; otherwise navigation is left entirely to
     * the host.
     */
    public void redirectToHome(@NonNull Context context, @Nullable Bundle extras) {
        RiskUrlHost host = mHost;
        if (host == null) {
            return;
        }
        if (context == null) {
            Logger.e(TAG, "redirectToHome context is null");
            return;
        }
        host.navigateHome(context, extras);
    }

    /**
     * Empty or non-numeric parts count as 0, so "1.x" compares like "1.0".
     */
    private static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Integer.parseInt(value);
        } catch (Exception ignore) {
        }
        return 0;
    }

    /**
     * Returns true only when param is a strictly higher version than target, comparing
     * dot-separated parts as numbers: ("1.2", "1.10") is true since 10 > 2. Equal strings or an
     * empty argument give false. When all shared parts tie, a longer param wins only if an extra
     * part is non-zero ("1.2" against "1.2.1" is true, against "1.2.0" false), and a shorter param
     * always loses.
     */
    private static boolean versionCompare(String target, String param) {
        if (TextUtils.isEmpty(param) || TextUtils.isEmpty(target)) {
            return false;
        }

        if (TextUtils.equals(param, target)) {
            return false;
        }
        try {
            String[] paramParts = param.split("\\.");
            String[] targetParts = target.split("\\.");
            int paramSize = paramParts.length;
            int targetSize = targetParts.length;
            int min = Math.min(targetSize, paramSize);

            for (int i = 0; i < min; i++) {
                int paramPart = parseInt(paramParts[i]);
                int targetPart = parseInt(targetParts[i]);
                if (paramPart > targetPart) {
                    return true;
                } else if (paramPart < targetPart) {
                    return false;
                }
            }

            if (paramSize > targetSize) {
                for (int i = min; i < paramSize; i++) {
                    if (0 != parseInt(paramParts[i])) {
                        return true;
                    }
                }
                return false;
            } else if (paramSize < targetSize) {
                return false;
            } else {
                return parseInt(paramParts[paramSize - 1]) > parseInt(targetParts[paramSize - 1]);
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Decides at parse time whether an entry is kept. Regex entries need content plus both
     * experiment fields, rule entries need a rule list, and the host's version must lie within the
     * inclusive min and max. With version "2.5.0", a min of "2.6" drops the entry because 6 > 5,
     * and one out-of-range rule drops its whole entry. With no host, every entry is dropped.
     */
    private static boolean ruleCheck(@Nullable RiskUrlHost host, @Nullable ConfigEntity configEntity) {
        if (host == null || configEntity == null) {
            Logger.i(TAG, "config illegal");
            return false;
        }
        RegexRule regexRule = configEntity.regexRule;
        if (regexRule != null && regexRule.useRegexMatch) {
            if (TextUtils.isEmpty(regexRule.regexContent)) {
                return false;
            }

            if (TextUtils.isEmpty(regexRule.regexExp) || TextUtils.isEmpty(regexRule.regexExpValue)) {
                return false;
            }

            String version = host.getVersionName();
            if ((!TextUtils.isEmpty(regexRule.regexMinV) && versionCompare(version, regexRule.regexMinV))
                    || (!TextUtils.isEmpty(regexRule.regexMaxV) && versionCompare(regexRule.regexMaxV, version))) {
                Logger.i(TAG, "rules ignore ,version: %s ,minVersion: %s ,maxVersion %s", version, regexRule.regexMinV, regexRule.regexMaxV);
                return false;
            }
            return true;
        }
        if (configEntity.ruleList == null) {
            return false;
        }
        for (int i = 0; i < configEntity.ruleList.size(); i++) {
            // A null rule is skipped here, as matchConfig also skips it.
            Rule rule = configEntity.ruleList.get(i);
            if (rule == null) {
                continue;
            }
            String version = host.getVersionName();
            if ((!TextUtils.isEmpty(rule.minVersion) && versionCompare(version, rule.minVersion))
                    || (!TextUtils.isEmpty(rule.maxVersion) && versionCompare(rule.maxVersion, version))) {
                Logger.i(TAG, "rules ignore, index: %s ,version: %s ,minVersion: %s ,maxVersion %s", i, version, rule.minVersion, rule.maxVersion);
                return false;
            }
        }
        return true;
    }

    /**
     * A scene's list is replaced only by a non-empty, filtered result. Empty input, a parse
     * failure or an all-filtered result each leave the earlier list in force. The survivors are
     * copied into a CopyOnWriteArrayList and published with a single volatile write.
     */
    private void syncParseConfig(@Nullable String configString, @NonNull String scene) {
        Logger.i(TAG, "sync_parse_config [scene: %s] configString: %s", scene, configString);
        if (TextUtils.isEmpty(configString)) {
            Logger.e(TAG, "scene[%s] syncParseConfig fail, Config String Is Empty ", scene);
            return;
        }
        // 解析内容
        List<ConfigEntity> mCurConfig = RiskUrlInterceptConfigParser.parseUrlRewriteConfig(configString);
        if (mCurConfig == null || mCurConfig.isEmpty()) {
            Logger.w(TAG, "parse config empty, scene: %s", scene);
            return;
        }
        Logger.i(TAG, "[%s] parseUrlRewriteConfig result: %s", scene, mCurConfig);
        List<ConfigEntity> okList = new ArrayList<>();
        for (ConfigEntity entity : mCurConfig) {
            if (ruleCheck(mHost, entity)) {
                okList.add(entity);
            }
        }
        if (okList.isEmpty()) {
            Logger.w(TAG, "scene[%s] config all filtered", scene);
            return;
        }

        // 赋值
        if (SCENE_ALL.equals(scene)) {
            mAllSceneConfig = new CopyOnWriteArrayList<>(okList);
            Logger.w(TAG, "[SYNC PARSE CONFIG] Scene: %s \n Result: %s", scene, mAllSceneConfig);
        } else if (SCENE_DEEPLINK.equals(scene)) {
            mDpSceneConfig = new CopyOnWriteArrayList<>(okList);
            Logger.w(TAG, "[SYNC PARSE CONFIG] Scene: %s \n Result: %s", scene, mDpSceneConfig);
        }
    }
}
