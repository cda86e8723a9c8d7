/*
 * Chooses fallback URLs for CDN requests from the global CdnTotalStrategy. The options are an IP
 * that replaces the domain, a backup domain picked by weight, or a firm domain mapped to its
 * configured domain; the class also checks error codes against the downgrade and APN-WAP lists. IP
 * and backup entries are looked up by host and cached in ipCache and backupCache on their first
 * match. On the first cache miss the singleton registers itself as a CdnConfigManager listener, so
 * onChanged clears both caches. Backup selection calls FetcherRecordManager.checkDomainEnabled,
 * which counts failures and may start a detection probe, so picking a backup has side effects.
 */
package app.cdn.strategy;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import com.valdanor.basiccomponent.cdn.model.Backup;
import com.valdanor.basiccomponent.cdn.model.CdnFirm;
import com.valdanor.basiccomponent.cdn.model.CdnTotalStrategy;
import com.valdanor.basiccomponent.cdn.model.ExceptionCodeStrategy;
import com.valdanor.basiccomponent.cdn.model.IpDowngradeAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.calnovan.sampling.RandomUtils;

public class StrategyManager implements CdnConfigManager.ConfigListener {
    private StrategyManager() {
    }

    /**
     * The holder class creates the instance on first use. The public static field only copies it,
     * on the first call.
     */
    public static StrategyManager getInstance() {
        if (instance == null) {
            instance = SingletonHolder.INSTANCE;
        }
        return instance;
    }

    public static class SingletonHolder {
        public static final StrategyManager INSTANCE = new StrategyManager();
    }

    public static StrategyManager instance;
    public static final Map<String, Backup> backupCache = new ConcurrentHashMap<>();
    /**
     * Keyed by host, not by the domain being replaced. Unlike backupCache, this cache belongs to
     * the instance.
     */
    public final Map<String, List<String>> ipCache = new ConcurrentHashMap<>();
    /**
     * Static, and checked then set without locking. It keeps the listener from being added again
     * on every cache miss.
     */
    public static boolean listenerRegistered = false;

    /**
     * 使用ip策略
     */
    public Pair<Boolean, String> getIpUrl(
            @NonNull String url,
            @NonNull String domain,
            @Nullable List<String> triedIps,
            @NonNull String host
    ) {
        // A cache hit skips the strategy scan entirely, even when every cached IP has been tried.
        // In that case pickRandomUrl returns false.
        List<String> ips = ipCache.get(host);
        if (ipCache.get(host) != null) {
            return pickRandomUrl(url, domain, ips, triedIps);
        }
        if (!listenerRegistered) {
            // Registering here means a later config change will clear the cache that this scan is
            // about to fill.
            CdnConfigManager.getInstance().addListener(this);
            listenerRegistered = true;
        }
        CdnTotalStrategy totalStrategy = CdnConfigManager.getInstance().totalStrategy;
        if (totalStrategy == null) {
            // Every failure returns the original url with false, telling the caller that no IP
            // rewrite happened.
            return new Pair<>(false, url);
        }
        List<IpDowngradeAddress> ipDowngradeAddresses = totalStrategy.getIpStrategy();
        if (ipDowngradeAddresses == null || ipDowngradeAddresses.size() == 0) {
            return new Pair<>(false, url);//没有配置ip
        } else {
            for (IpDowngradeAddress downgradeAddress : ipDowngradeAddresses) {
                if (downgradeAddress == null) {
                    continue;
                }
                String configHost = downgradeAddress.getDomain();
                int matchType = downgradeAddress.getMatchType();
                ips = downgradeAddress.getIpList();
                // Entries without a domain, or with an empty IP list, are skipped and never
                // matched.
                if (configHost == null || ips == null || ips.size() == 0) {
                    continue;
                }
                // Type 0 is exact host equality and type 1 is a full-string regex match. The first
                // matching entry is cached and used, so later entries for the same host are never
                // reached. Only matches are cached, so a host with no entry rescans the list on
                // every call.
                if (matchType == 0 && configHost.equals(host)) {
                    ipCache.put(host, ips);
                    return pickRandomUrl(url, domain, ips, triedIps);
                } else if (matchType == 1 && Pattern.matches(configHost, host)) {
                    ipCache.put(host, ips);
                    return pickRandomUrl(url, domain, ips, triedIps);
                }
            }
            return new Pair<>(false, url);
        }
    }

    /**
     * 使用备份策略
     */
    public Pair<Boolean, String> getBackupUrl(@NonNull String url, @NonNull String newUrl, @NonNull String srcDomain, @Nullable List<String> spareTriedDomainList, @NonNull String host) {
        // Works like getIpUrl, with two differences: it returns newUrl rather than url on failure,
        // and it matches hosts only by exact equality, with no regex match type.
        Backup backup = backupCache.get(host);
        if (backup != null) {
            return pickBackupUrl(url, newUrl, srcDomain, backup, spareTriedDomainList);
        }
        if (!listenerRegistered) {
            CdnConfigManager.getInstance().addListener(this);
            listenerRegistered = true;
        }
        CdnTotalStrategy totalStrategy = CdnConfigManager.getInstance().totalStrategy;
        if (totalStrategy == null) {
            return new Pair<>(false, newUrl);
        }
        List<Backup> backups = totalStrategy.getBackupStrategy();
        if (backups == null || backups.size() == 0) {
            return new Pair<>(false, newUrl);//没有配置备份域名
        } else {
            // The first entry whose domain equals host is cached whole, so its domain and weight
            // lists are reused until onChanged clears the cache.
            for (Backup mapping : backups) {
                if (mapping == null) {
                    continue;
                }
                String domain = mapping.getDomain();
                List<String> spares = mapping.getBackupDomainList();
                if (domain == null || spares == null || spares.size() == 0) {
                    continue;
                }
                if (host.equals(domain)) {
                    backupCache.put(host, mapping);
                    return pickBackupUrl(url, newUrl, srcDomain, mapping, spareTriedDomainList);
                }
            }
            return new Pair<>(false, newUrl);
        }
    }

    /**
     * 随机挑选一个备份Url
     *
     * @param triedSpareDomains 已经处理过的备份
     */
    public final Pair<Boolean, String> pickBackupUrl(
            @NonNull String url,
            @NonNull String newUrl,
            String srcDomain,
            @NonNull Backup backs,
            @Nullable List<String> triedSpareDomains
    ) {
        // Backup domains and weights are paired by index, so the weight list needs at least as
        // many entries as the domain list. Example: domains [a, b, c] with weights [5, 3, 2]; if a
        // is the source domain and b has been tried, only c remains and it is taken without any
        // random draw.
        List<String> backupDomains = backs.getBackupDomainList();
        List<String> availableDomainList = new ArrayList<>();
        List<Integer> availableWeightList = new ArrayList<>();
        for (int i = 0; i < backupDomains.size(); i++) {
            String domain = backupDomains.get(i);
            if (domain == null
                    || srcDomain.equals(domain)
                    || (triedSpareDomains != null && triedSpareDomains.contains(domain))) {
                continue;//已经试过的备份
            }
            // url is passed as the host argument and ends up in any detection task. Checking a
            // disabled domain here also raises its fail count.
            if (!FetcherRecordManager.checkDomainEnabled(url, domain)) {
                continue;//熔断的域名
            }
            availableDomainList.add(domain);
            availableWeightList.add(backs.getBackupWeightList().get(i));
        }
        int aLen = availableDomainList.size();
        if (aLen == 0) {
            return new Pair<>(false, newUrl);
        }
        String selectedDomain;
        if (aLen == 1) {
            selectedDomain = availableDomainList.get(0);
        } else {
            RandomUtils instance = RandomUtils.RandomHolder.INSTANCE;
            // The weighted pick may return an index outside the list. In that case the code falls
            // back to a uniform random choice.
            int weightPickIndex = instance.pickWeightedIndex(availableWeightList, false);
            if (weightPickIndex < 0 || weightPickIndex >= aLen) {
                int randomPickIndex = instance.nextRandomInt(aLen);
                selectedDomain = availableDomainList.get(randomPickIndex);
            } else {
                selectedDomain = availableDomainList.get(weightPickIndex);
            }
        }
        if (selectedDomain != null) {
            // String.replace swaps every occurrence of srcDomain in newUrl, not only the host
            // part.
            return new Pair<>(true, newUrl.replace(srcDomain, selectedDomain));
        } else {
            return new Pair<>(false, newUrl);
        }
    }

    @Override
    public void onChanged() {
        backupCache.clear();
        ipCache.clear();
    }

    @Override
    @NonNull
    public String getId() {
        // Identifies this listener to CdnConfigManager.
        return "StrategyManager";
    }


    // 随机选择ip
    public static Pair<Boolean, String> pickRandomUrl(
            @NonNull String url,
            @NonNull String domain,
            @NonNull List<String> ips,
            List<String> triedIps
    ) {
        // IPs that are null or already tried are dropped, and each remaining IP is equally likely
        // to be chosen.
        List<String> availableIp = new ArrayList<>();
        for (String ip : ips) {
            if (ip == null || (triedIps != null && triedIps.contains(ip))) {
                continue;
            }
            availableIp.add(ip);
        }
        if (availableIp.size() == 0) {
            return new Pair<>(false, url);
        }
        int randomInt = RandomUtils.RandomHolder.INSTANCE.nextRandomInt(availableIp.size());
        String ip = availableIp.get(randomInt);
        if (ip != null) {
            // The scheme is forced to plain http before the domain is swapped for the IP. Example:
            // an https url for domain d whose only untried IP is p becomes an http url with p in
            // place of d, and the path is kept. String.replace changes every occurrence of both
            // the scheme and the domain.
            if (url.startsWith("https://")) {
                url = url.replace("https://", "http://");
            }
            return new Pair<>(true, url.replace(domain, ip));
        } else {
            return new Pair<>(false, url);
        }
    }

    /**
     * True only for hosts listed in CdnConfigManager.ipAddresses.
     * FetcherRecordManager.markDomainRecovered uses it to skip such hosts.
     */
    public static boolean isDowngradeDomain(String host) {
        return CdnConfigManager.ipAddresses.contains(host);
    }

    /**
     * A missing strategy and an empty list both give false, so without config no code counts as a
     * downgrade code.
     */
    public static boolean isDowngradeCode(int code) {
        ExceptionCodeStrategy codeStrategy = CdnConfigManager.getInstance().exceptionCodeStrategy;
        if (codeStrategy != null) {
            List<Integer> codes = codeStrategy.getDowngradeCodeList();
            if (codes != null && codes.size() > 0) {
                return codes.contains(code);
            }
        }
        return false;
    }

    /**
     * Applies the same rule as isDowngradeCode to the APN-WAP code list.
     */
    public static boolean isApnWapCode(int code) {
        ExceptionCodeStrategy codeStrategy = CdnConfigManager.getInstance().exceptionCodeStrategy;
        if (codeStrategy != null) {
            List<Integer> apnWapCodeList = codeStrategy.getApnWapCodeList();
            if (apnWapCodeList != null && apnWapCodeList.size() > 0) {
                return apnWapCodeList.contains(code);
            }
        }
        return false;
    }

    /**
     * 依据厂商解绑策略进行主域名替换
     */
    @NonNull
    public static String replaceByFirmDomain(@NonNull String originDomain, @NonNull String url) {
        // The strategy is read before the lock is taken. Only building and re-reading the cache
        // are guarded by the CdnConfigManager monitor.
        CdnConfigManager cdnConfigManager = CdnConfigManager.getInstance();
        CdnTotalStrategy strategy = cdnConfigManager.totalStrategy;
        Map<String, String> urlCache;
        synchronized (cdnConfigManager) {
            urlCache = CdnConfigManager.urlCache;
            // The cache is built once, when it is empty, by mapping each firm domain to its
            // entry's domain. A later entry listing the same firm domain overwrites an earlier
            // one. If every entry is skipped, the cache stays empty and the build is tried again
            // on the next call.
            if (urlCache.size() == 0 && strategy != null) {
                List<CdnFirm> cdnFirms = strategy.getCdnFirmStrategy();
                if (cdnFirms == null || cdnFirms.size() == 0) {
                    // With no firm entries, the url is returned unchanged from inside the lock.
                    return url;
                }
                for (CdnFirm firm : cdnFirms) {
                    if (firm == null) {
                        continue;
                    }
                    List<String> cdnFirmDomains = firm.getCdnFirmDomainList();
                    String domain = firm.getDomain();
                    if (TextUtils.isEmpty(domain) || cdnFirmDomains == null) {
                        continue;
                    }
                    for (String cdnFirmDomain : cdnFirmDomains) {
                        CdnConfigManager.urlCache.put(cdnFirmDomain, domain);
                    }
                }
            }
            urlCache = CdnConfigManager.urlCache;
        }
        // originDomain is looked up as a firm domain key. When it is found, every occurrence of it
        // in url is replaced with the mapped domain.
        String tempDomain = urlCache.get(originDomain);
        if (tempDomain == null) {
            return url;
        } else {
            return url.replace(originDomain, tempDomain);
        }
    }

}
