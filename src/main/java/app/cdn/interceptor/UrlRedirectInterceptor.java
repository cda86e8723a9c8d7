/*
 * Rewrites URLs using redirect rules from CdnConfigManager's route strategy. loadRules sorts valid
 * rules into three lists by rule code: 0 for prefix, 1 for host or path, and 2 for regex. On first
 * use, redirect loads the rules, registers as a listener and adds a fixed set of AB keys. It then
 * tries the prefix list, remembered host matches, the host/path list and the regex list in that
 * order, and returns the first rewrite or the original URL. onChanged clears everything and
 * reloads.
 */
package app.cdn.interceptor;

import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.cdn.strategy.AbControlManager;
import app.cdn.strategy.CdnConfigManager;

import com.valdanor.basiccomponent.cdn.model.CdnTotalStrategy;
import com.valdanor.basiccomponent.cdn.model.RedirectModel;
import com.valdanor.core.ab.AbTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlRedirectInterceptor implements RedirectStage, CdnConfigManager.ConfigListener {

    /**
     * Rule-code 0 entries, matched in applyRules as URL prefixes.
     */
    public List<RedirectModel> domainRules;

    public List<RedirectModel> pathRules;

    public List<RedirectModel> regexRules;

    /**
     * AB keys that switch a rule on without asking AbTest; filled once in redirect.
     */
    public final ArrayList<String> abKeys = new ArrayList<>();

    /**
     * Maps a host to the rule that matched it at host level, so redirect can reuse the rule for
     * later URLs on that host; cleared by onChanged.
     */
    public final ConcurrentHashMap<String, RedirectModel> matchedRules = new ConcurrentHashMap<>();
    public boolean initialized = false;

    /**
     * Returns true with the rewrite from the first enabled rule that matches, so list order
     * decides which rule wins; a null or empty list gives false with the input URL.
     */
    public final Pair<Boolean, String> applyRules(String originUrl, List<RedirectModel> rules) {
        if (rules == null || rules.size() <= 0) {
            return new Pair<>(false, originUrl);
        }

        for (RedirectModel redirectModel : rules) {
            if (redirectModel == null) {
                continue;
            }

            String inputUrl = redirectModel.getInput();
            String outputUrl = redirectModel.getOutput();

            /*
             * redirect rule case
             * 0 startWith
             * 1 domain
             * 2 regex
             * */
            boolean enable = abKeys.contains(redirectModel.getAbKey())
                    || AbControlManager.initialized
                    || AbTest.instance().isFlowControl(redirectModel.getAbKey(), false); //ABTest实验
            // A rule is active when its AB key is in abKeys, when AbControlManager.initialized is
            // set, or when AbTest flow control is on for its key.
            if (enable) {
                switch (redirectModel.getRule()) {
                    case 0:
                        if (originUrl.startsWith(inputUrl)) {
                            originUrl = originUrl.replace(inputUrl, outputUrl);
                            originUrl = applyScheme(originUrl, redirectModel);
                            return new Pair<>(true, originUrl);
                        }
                        break;
                    case 1:
                        // Rule 1 has two forms: an input equal to the URL's host, which is
                        // remembered in matchedRules, or a path starting with '/' found anywhere
                        // in the URL, which is not remembered.
                        String host = PlaybackStateCompatApi21.getHost(originUrl);
                        //如果inputUrl是host，而且和原始url的host一致，则对originUrl中的inputUrl内容进行替换
                        if (inputUrl.equals(host)) {
                            originUrl = originUrl.replace(inputUrl, outputUrl);
                            originUrl = applyScheme(originUrl, redirectModel);
                            matchedRules.put(inputUrl, redirectModel);
                            return new Pair<>(true, originUrl);
                        } else if (inputUrl.startsWith("/") && originUrl.contains(inputUrl)) {
                            //如果是path，则进行替换
                            originUrl = originUrl.replace(inputUrl, outputUrl);
                            originUrl = applyScheme(originUrl, redirectModel);
                            return new Pair<>(true, originUrl);
                        }
                        break;
                    case 2:
                        // The pattern is compiled again on each check; an invalid expression
                        // throws PatternSyntaxException out of redirect.
                        final Pattern pattern = Pattern.compile(inputUrl);
                        Matcher matcher = pattern.matcher(originUrl);
                        //如果原字符串中匹配到input正则字符串，则用output替换
                        if (matcher.find()) {
                            host = PlaybackStateCompatApi21.getHost(originUrl);
                            // Only the first match is taken, but replace then rewrites every
                            // occurrence of that text; it is remembered as a host rule only when
                            // it equals the whole host.
                            String matchHost = matcher.group();
                            originUrl = originUrl.replace(matchHost, outputUrl);
                            if (host.equals(matchHost)) {
                                matchedRules.put(matchHost, redirectModel);
                            }
                            originUrl = applyScheme(originUrl, redirectModel);
                            return new Pair<>(true, originUrl);
                        }
                        break;
                    default:
                        //未知规则不做替换，只处理scheme
                        originUrl = applyScheme(originUrl, redirectModel);
                        return new Pair<>(true, originUrl);
                }
            }
        }
        return new Pair<>(false, originUrl);
    }

    /**
     * The lists are cleared in place and then refilled, so iterations of a CopyOnWriteArrayList
     * already in progress keep their snapshot.
     */
    @Override
    public void onChanged() {
        matchedRules.clear();
        if (domainRules != null) {
            domainRules.clear();
        }
        if (pathRules != null) {
            pathRules.clear();
        }
        if (regexRules != null) {
            regexRules.clear();
        }
        loadRules();
    }

    /**
     * Does nothing until a strategy is loaded. Rules missing an input, output or AB key are
     * dropped, and codes other than 0, 1 and 2 are ignored. A list is created only when a rule of
     * its code appears, so any list may stay null, which applyRules treats as empty.
     */
    public final void loadRules() {
        CdnTotalStrategy strategy = CdnConfigManager.getInstance().totalStrategy;
        if (strategy == null) {
            return;
        }
        List<RedirectModel> rules = strategy.getRouteStrategy();
        if (rules != null && rules.size() > 0) {
            for (RedirectModel model : rules) {
                if (model == null) {
                    continue;
                }
                if (TextUtils.isEmpty(model.getInput()) || TextUtils.isEmpty(model.getOutput()) || TextUtils.isEmpty(model.getAbKey())) {
                    continue;
                }
                /*
                 * redirect rule case
                 * 0 startWith
                 * 1 domain
                 * 2 regex
                 * */
                switch (model.getRule()) {
                    case 0:
                        if (domainRules == null) {
                            domainRules = new CopyOnWriteArrayList<>();
                        }
                        domainRules.add(model);
                        break;
                    case 1:
                        if (pathRules == null) {
                            pathRules = new CopyOnWriteArrayList<>();
                        }
                        pathRules.add(model);
                        break;
                    case 2:
                        if (regexRules == null) {
                            regexRules = new CopyOnWriteArrayList<>();
                        }
                        regexRules.add(model);
                        break;
                }
            }
        }
    }

    @NonNull
    public String redirect(@NonNull String originUrl) {
        // Double-checked, so only one thread loads the rules and registers the listener.
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    loadRules();
                    initialized = true;
                    CdnConfigManager.getInstance().addListener(this);
                    abKeys.add("ab_cdn_route_t00img_contain_5420");
                    abKeys.add("ab_cdn_route_t16img_contain_5420");
                    abKeys.add("ab_cdn_route_imsproduction_contain_5420");
                    abKeys.add("ab_cdn_route_omsproduction_contain_5420");
                }
            }
        }
        Pair<Boolean, String> result = applyRules(originUrl, domainRules);
        if (result.first) {
            return result.second;
        }
        if (matchedRules.size() > 0) {
            String host = PlaybackStateCompatApi21.getHost(originUrl);
            boolean find = false;
            RedirectModel rule = matchedRules.get(host);
            if (rule != null) {
                if (AbTest.instance().isFlowControl(rule.getAbKey(), false)
                        || AbControlManager.initialized) {
                    String destUrl = originUrl.replace(host, rule.getOutput());
                    destUrl = applyScheme(destUrl, rule);
                    result = new Pair<>(true, destUrl);
                    find = true;
                }
            }
            if (!find) {
                result = new Pair<>(false, originUrl);
            }
        } else {
            result = new Pair<>(false, originUrl);
        }
        if (result.first) {
            return result.second;
        }
        result = applyRules(originUrl, pathRules);
        if (result.first) {
            return result.second;
        }
        result = applyRules(originUrl, regexRules);
        if (result.first) {
            return result.second;
        }
        return originUrl;
    }

    /**
     * Scheme 1 forces http and scheme 2 forces https; any other value passes through. replace
     * changes every occurrence, including any in the query string.
     */
    public final String applyScheme(String url, @NonNull RedirectModel redirectModel) {
        if (redirectModel.getScheme() == 1
                && url.startsWith("https://")) {
            url = url.replace("https://", "http://");
        } else if (redirectModel.getScheme() == 2
                && url.startsWith("http://")) {
            url = url.replace("http://", "https://");
        }
        return url;
    }

    @Override
    @NonNull
    public String getId() {
        return "UrlRedirectImpl";
    }
}
