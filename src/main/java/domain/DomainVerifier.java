/*
 * Decides whether a URL counts as an allowed host. isAllowedDomain checks the scheme when an A/B
 * flag is on, merges hosts from the remote config key jsapi.white_list into a shared static list,
 * then matches the URL host exactly or as a subdomain. isBlocked is its negation, and the flag
 * lookup falls back to enabled when the A/B call throws.
 */
package domain;

import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.text.TextUtils;
import android.util.Log;

import app.util.StringHelper;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainVerifier {

    /**
     * Shared, mutable allowlist: it is seeded once at class load and appended to by any
     * isAllowedDomain call that finds new remote hosts, so entries last for the process and never
     * shrink.
     */
    public static List<String> domains = new ArrayList<>();
    public static final String[] SCHEMES = {"http", "https"};

    static {
        domains.add("mall.example");
        domains.add("store.example");
        domains.add("market.example");

        domains.add("test.partner.example");
        // Adds the string returned by decodeBase64 rather than a literal, as the later entry also
        // does.
        domains.add(PlaybackStateCompatApi21.decodeBase64("dGVzdC5wZGQubmV0"));

        domains.add("alpha.partner.example");
        domains.add("storefront.example");

        domains.add(PlaybackStateCompatApi21.decodeBase64("aHRqLnBkZC5uZXQ="));
        domains.add("certify.groupbuy.example");
    }

    public static boolean isWebViewSecurityFixEnabled() {
        try {
            return AbTest.instance().isFlowControl("ab_jinbao_webview_security_fix_24000", true);
        } catch (Exception e) {
            Logger.e("DomainVerifyUtil", "isWebViewSecurityFixEnabled", Log.getStackTraceString(e));
            // Any failure in the A/B lookup returns true, so the scheme check stays on rather than
            // off.
            return true;
        }
    }

    public static boolean isBlocked(String url) {
        boolean isAllowed;

        if (isWebViewSecurityFixEnabled()) {
            isAllowed = isAllowedDomain(url);
        } else {
            if (!TextUtils.isEmpty(null)) {
                return false;
            }
            isAllowed = isAllowedDomain(url);
        }
        // Blocked exactly when isAllowedDomain returns false, which includes a null URL.
        return !isAllowed;
    }

    public static boolean isAllowedDomain(String url) {
        if (url == null)
            return false;
        Uri uri = Uri.parse(url);
        String scheme, host;
        scheme = uri.getScheme();
        host = uri.getHost();
        boolean isSchemeValid = false;

        // When the flag is off, this block is skipped and a URL with any scheme goes straight to
        // host matching.
        if (isWebViewSecurityFixEnabled()) {
            // 只允许http/https，空scheme或file等其他scheme均不通过
            if (!TextUtils.isEmpty(scheme)) {
                for (String httpScheme : SCHEMES) {
                    if (httpScheme.equalsIgnoreCase(scheme)) {
                        isSchemeValid = true;
                        break;
                    }
                }
            }

            if (!isSchemeValid) {
                StringHelper.logInfo("scheme not allowed, url=", url, "DomainVerifyUtil");
                return false;
            }
        }

        // The remote list is re-read and merged on every call. Its expected shape is a JSON object
        // whose host array holds host strings, e.g. {"host":["a.example"]}; empty or already
        // present entries are skipped.
        String whiteListStr = Configuration.getInstance().getConfiguration("jsapi.white_list", "");
        if (!TextUtils.isEmpty(whiteListStr)) {
            Logger.i("DomainVerifyUtil", "add remote config white list");
            try {
                JSONObject whiteListObject = new JSONObject(whiteListStr);
                JSONArray whiteList = whiteListObject.optJSONArray("host");
                if (whiteList != null) {
                    for (int i = 0; i < whiteList.length(); i++) {
                        String remoteHost = whiteList.getString(i);
                        if (!TextUtils.isEmpty(remoteHost) && !domains.contains(remoteHost)) {
                            domains.add(remoteHost);
                        }
                    }
                }

            } catch (JSONException e) {
                // Malformed config only logs, and matching continues with the hosts already in the
                // list, including any added before the error.
                Logger.e("DomainVerifyUtil", "verifyDomain", Log.getStackTraceString(e));
            }
        }

        // Match rule: the host equals an entry or ends with a dot plus the entry. With entry
        // mall.example, shop.mall.example passes via the suffix .mall.example, while
        // evilmall.example fails. A null host matches nothing, so the result is false.
        for (String domain : domains) {
            if (domain.equals(host)) {
                return true;
            }
            String suffix = StringHelper.concatTwo(".", domain);
            if (!TextUtils.isEmpty(host) && host.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
