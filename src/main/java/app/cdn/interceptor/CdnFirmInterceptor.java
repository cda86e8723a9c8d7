/*
 * Rewrites a request URL onto a vendor CDN domain chosen by weight from the firm strategy in
 * CdnConfigManager's totalStrategy. intercept checks a cache of CdnFirm nodes keyed by domain
 * first. On a miss it registers itself once as a config listener, then scans the strategy list,
 * caching each usable node by its domain and stopping at the one that matches reqDomain. onChanged
 * empties the cache, so the next miss rescans the new strategy. applyFirm does the weighted pick
 * and the swap, and its Boolean is false only when the picked domain is not connective-enabled.
 */
package app.cdn.interceptor;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.cdn.strategy.CdnConfigManager;
import app.cdn.strategy.FetcherRecordManager;

import com.valdanor.basiccomponent.cdn.model.CdnFirm;
import com.valdanor.basiccomponent.cdn.model.CdnTotalStrategy;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.calnovan.sampling.RandomUtils;

public class CdnFirmInterceptor implements Interceptor, CdnConfigManager.ConfigListener {
    public final Map<String, CdnFirm> cache = new ConcurrentHashMap<>();
    public static boolean isRegisteredListener = false;

    @NonNull
    @Override
    public Pair<Boolean, String> intercept(@NonNull String scene, @NonNull String originUrl, @NonNull String reqDomain) {
        CdnFirm firm = cache.get(reqDomain);

        if (firm != null) {
            return applyFirm(originUrl, reqDomain, firm);
        }
        if (!isRegisteredListener) {
            CdnConfigManager.getInstance().addListener(this);
            isRegisteredListener = true;
        }
        CdnTotalStrategy totalStrategy = CdnConfigManager.getInstance().totalStrategy;
        if (totalStrategy == null) {
            return new Pair<>(true, originUrl);
        }
        List<CdnFirm> cdnFirms = totalStrategy.getCdnFirmStrategy();
        if (null == cdnFirms || cdnFirms.size() == 0) {
            return new Pair<>(true, originUrl);
        }

        // Nodes that come after the match are not cached in this pass; they are added on a later
        // miss for another domain.
        for (CdnFirm firmNode : cdnFirms) {
            if (null == firmNode) {
                continue;
            }
            String domain = firmNode.getDomain();
            List<String> domains = firmNode.getCdnFirmDomainList();

            // A node with no domain, or with a missing or empty domain list, is skipped.
            if (domain == null || domains == null || domains.size() == 0) {
                continue;
            }

            //满足条件,执行厂商逻辑
            cache.put(domain, firmNode);
            if (reqDomain.equals(domain)) {
                return applyFirm(originUrl, reqDomain,firmNode);
            }
        }
        return new Pair<>(true, originUrl);
    }

    public final Pair<Boolean, String> applyFirm(@NonNull String originUrl, @NonNull String reqDomain, @NonNull CdnFirm firm) {
        //命中厂商domain，替换url返回
        int index = RandomUtils.RandomHolder.INSTANCE.pickWeightedIndex(
                firm.getCdnFirmWeightList(),
                true);
        // An index of -1, or any index at or past the end of the domain list, leaves the URL
        // unchanged and still returns true.
        if (index < 0 || index >= firm.getCdnFirmDomainList().size())
            return new Pair<>(true, originUrl);
        String firmDomain = firm.getCdnFirmDomainList().get(index);
        if (TextUtils.isEmpty(firmDomain)) {
            return new Pair<>(true, originUrl);
        }
        if (!FetcherRecordManager.isConnectiveEnabled(firmDomain)) {
            return new Pair<>(false, originUrl);
        }
        // replace swaps every occurrence of reqDomain, e.g. a.com/x?r=a.com with firm domain b.com
        // becomes b.com/x?r=b.com.
        String url = originUrl.replace(reqDomain, firmDomain);
        return new Pair<>(true, url);
    }

    @Override
    @NonNull
    public String getId() {
        return "CdnFirmInterceptor";
    }

    @Override
    public void onChanged() {
        cache.clear();
    }
}
