/*
 * Tracks the health of each CDN domain and decides when a disabled domain should be probed again.
 * checkDomainEnabled creates a FetchCounters record if none exists. While that record is disabled,
 * each call either raises its fail count or, once the threshold is reached, finds a detect URL
 * config, submits an AsyncDetectTask to the image thread pool and resets the count.
 * markDomainRecovered sets both the fetch record and any connective record back to enabled. Both
 * maps are static and shared by every caller, including StrategyManager when it picks a backup
 * domain.
 */
package app.cdn.strategy;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.cdn.stats.FetchCounters;
import app.cdn.stats.LoadCounters;
import app.util.StringHelper;

import com.valdanor.basiccomponent.cdn.model.CdnDetectUrl;
import com.valdanor.basiccomponent.cdn.model.CdnTotalStrategy;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FetcherRecordManager {
    /**
     * Keyed by domain. Records are created here only through ensureDomainRecord, and this class
     * never removes them.
     */
    public static final Map<String, FetchCounters> domainRecords = new ConcurrentHashMap<>();
    /**
     * Nothing in this class adds entries, so a domain without a record counts as
     * connective-enabled.
     */
    public static final Map<String, LoadCounters> connectiveRecords = new ConcurrentHashMap<>();

    /**
     * Creates a record only when none exists, so a domain keeps the counters and flags it already
     * has. The get and the put are separate steps, not one atomic operation.
     */
    public static void ensureDomainRecord(String domain) {
        FetchCounters counter = domainRecords.get(domain);
        if (counter == null) {
            domainRecords.put(domain, new FetchCounters(domain));
        }
    }

    /**
     * 1. Any return value that is false indicates that a degraded operation needs to be performed
     * 2. While the domain is disabled, each call adds 1 to its fail count
     * 3. Once the fail count reaches the downgrade count threshold (50 without a strategy),
     * an asynchronous detection is started and the fail count is reset
     */
    public static boolean checkDomainEnabled(@NonNull String host, @NonNull String domain) {
        // Makes sure the lookup below finds a record. The final return true only covers a record
        // that is still missing after this call.
        ensureDomainRecord(domain);
        FetchCounters counter = domainRecords.get(domain);
        if (counter != null) {
            // The flag is read once and returned unchanged, so the call that starts detection
            // still reports the domain as disabled.
            boolean enabled = counter.enabled.get();
            if (!enabled) {
                Logger.i("Cdn.FetcherRecord", "domain:%s is disable", domain);
                int detectFailCount = counter.failCount.get();
                CdnTotalStrategy totalStrategy = CdnConfigManager.getInstance().totalStrategy;
                // The count is compared before it is raised. With the default of 50, calls 1 to 50
                // on a disabled domain raise it from 0 to 50, and call 51 sees 50 and starts
                // detection. A probe therefore runs on every 51st disabled call.
                if (detectFailCount >= (totalStrategy != null ? totalStrategy.getDowngradeCountThreshold() : 50)) {
                    Logger.i("Cdn.FetcherRecord", "domain:%s start upgrading detect", domain);
                    CdnConfigManager configManager = CdnConfigManager.getInstance();
                    // Detect configs are cached per domain in CdnConfigManager.detectUrls, so the
                    // strategy list is scanned only when the domain has no cached entry.
                    CdnDetectUrl detectUrl = CdnConfigManager.detectUrls.get(domain);
                    if (detectUrl == null) {
                        CdnTotalStrategy strategy = configManager.totalStrategy;
                        if (strategy != null) {
                            List<CdnDetectUrl> detectStrategies = strategy.getCdnDetectStrategy();
                            if (detectStrategies != null && detectStrategies.size() != 0) {
                                // find the first detect config matching the domain and cache it
                                try {
                                    for (CdnDetectUrl candidate : detectStrategies) {
                                        String configDomain = candidate.getDomain();
                                        int matchType = candidate.getMatchType();
                                        if (configDomain == null) {
                                            continue;
                                        }
                                        // Match type 0 needs exact equality. Type 1 treats the
                                        // config domain as a regex that must match the whole
                                        // domain, as Pattern.matches requires. The first matching
                                        // entry is cached and later ones are not checked.
                                        if (matchType == 0 && domain.equals(configDomain)) {
                                            CdnConfigManager.detectUrls.put(domain, candidate);
                                            break;
                                        }
                                        if (matchType == 1 && Pattern.matches(configDomain, domain)) {
                                            CdnConfigManager.detectUrls.put(domain, candidate);
                                            break;
                                        }
                                    }
                                    // Reads back from the cache, so detectUrl stays null when no
                                    // entry matched.
                                    detectUrl = CdnConfigManager.detectUrls.get(domain);
                                } catch (Exception e) {
                                    // An invalid regex in a config entry throws inside the loop.
                                    // The error is only logged, and detection goes on with
                                    // whatever detectUrl holds, which is the default scheme and
                                    // path unless an entry was already cached.
                                    Logger.e("Cdn.ConfigManager", "getCdnDetectUrl redirectDomain:%s, occur e:%s", domain,
                                            Log.getStackTraceString(e));
                                }
                            }
                        }
                    }
                    // These defaults apply when no config matched. A detect scheme of 1 switches
                    // to https, and a non-empty detect path replaces the default path.
                    String scheme = "http://";
                    String path = "/notdel.jpg";
                    if (detectUrl != null) {
                        if (detectUrl.getDetectScheme() == 1) {
                            scheme = "https://";
                        }
                        if (!TextUtils.isEmpty(detectUrl.getDetectPath())) {
                            path = detectUrl.getDetectPath();
                        }
                    }
                    String url = StringHelper.concatThree(scheme, domain, path);
                    // The probe runs asynchronously on the reserved image pool, so this method
                    // returns without waiting for its result.
                    ThreadPoolDelegate.SingletonHolder.INSTANCE
                            .executor
                            .executeReserved(ThreadBiz.Image,
                                    "FetcherRecordManager#asyncCdnDetect",
                                    new AsyncDetectTask(host, url, domain));
                    // With the count back at zero, another full threshold of disabled calls must
                    // pass before the next probe.
                    counter.failCount.set(0);
                } else {
                    counter.failCount.incrementAndGet();
                }
            }
            return enabled;
        }
        return true;
    }

    /**
     * Only reads state: unlike checkDomainEnabled, it creates no record and keeps no count.
     */
    public static boolean isConnectiveEnabled(@NonNull String domain) {
        LoadCounters counter = connectiveRecords.get(domain);
        if (counter != null) {
            boolean enabled = counter.enabled.get();
            if (!enabled) {
                Logger.i("Cdn.FetcherRecord", "domain:%s is close domain connective", domain);
            }
            return enabled;
        }
        return true;
    }

    //Mark recovery means that no detection is required and it can be used immediately;
    //If there is no down level policy, reset related states;
    public static void markDomainRecovered(String domain) {
        //Return directly for a downgrade domain
        if (StrategyManager.isDowngradeDomain(domain)) {
            return;
        }
        // Hosts listed in CdnConfigManager.ipAddresses have already returned above, so no record
        // is created for them.
        ensureDomainRecord(domain);
        FetchCounters counter = domainRecords.get(domain);
        if (counter != null) {
            //Reset number of request failures
            if (!counter.enabled.get()) {
                Logger.i("Cdn.FetcherRecord", "domain:%s upgrading success, now can be use directly, needn't downgrading", domain);
            }
            // Only requestCount is cleared here. failCount keeps its value, so if the domain is
            // disabled again, counting resumes from where it stood.
            counter.enabled.set(true);
            counter.requestCount.set(0);
        }
        // A connective record is reset only if one already exists. None is created here.
        LoadCounters counters = connectiveRecords.get(domain);
        if (counters != null) {
            if (!counters.enabled.get()) {
                Logger.i("Cdn.FetcherRecord", "domain:%s now can be support domain connective", domain);
            }
            counters.enabled.set(true);
            counters.counter.set(0);
        }
    }
}
