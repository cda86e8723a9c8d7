/*
 * Keeps process-wide network state for the player as a lazily built singleton. It holds an IPv6
 * error counter that sets a forbid-IPv6 flag, counts of HTTP 302 redirects that came with ETag or
 * range errors (overall and per host), a flag marking the current network as hijacked, and an
 * optional system proxy address. The error handlers feed these counters, and checkChangeProtocol
 * reads them to decide whether to rewrite a URL to HTTPS. A network-change listener registered in
 * getInstance resets this state and then pushes IPv6 support to the native library. Native calls
 * run only after TronMediaPlayer reports its library loaded.
 */
package com.media.tronplayer.net;

import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import com.media.tronplayer.AVError;
import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.VideoUrlUtils;
import com.media.tronplayer.util.InnerPlayerGreyUtil;

import app.shell.AppShell;
import app.shell.AppService;
import app.shell.ExpConfigShell;
import app.shell.LoggerService;
import app.shell.LoggerShell;
import app.shell.NetworkCacheShell;
import app.shell.NetworkShell;
import app.shell.NumberShell;
import app.shell.TrackerHost;
import app.shell.TrackerShell;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerNetManager {
    private static final String TAG = "PlayerNetManager";
    private static volatile PlayerNetManager sInstance;
    private final String mBaseUA;
    private final String mIPV6DowngradeErrorCode;
    private String mProxyAddr;
    private final boolean mIsUseProxy;
    private final AtomicInteger mIPV6ErrorCount = new AtomicInteger(0);
    private final AtomicBoolean mIsForbidIPV6 = new AtomicBoolean(false);
    /**
     * Limit read from the experiment config with 3 as the default. A value of zero or less makes
     * addIPV6ErrorCount forbid IPv6 on the first error without counting.
     */
    private final int mMaxIPV6ErrorCount = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpString("player_base.max_ipv6_error", "3"),3);
    // 302跳转劫持相关
    private final int mMaxVideo302EtagErrCnt;
    /**
     * A per-host 302 error counts toward the global counter only once the map below holds more
     * than this many distinct hosts.
     */
    private final int mMaxVideoHost302Cnt;
    /**
     * Global count of 302 errors that came with an ETag change or an unsatisfiable range. Once it
     * reaches mMaxVideo302EtagErrCnt, isVideo302Hijacked is true for every URL. The network-change
     * listener sets it back to 0.
     */
    private AtomicInteger mVideo302Hijacked;
    /**
     * Maps each host to its count of qualifying 302 errors. Readers only check whether a host is
     * present and how many hosts there are; the counts appear only in logs. The network-change
     * listener does not clear this map.
     */
    private ConcurrentHashMap<String, Integer> mVideo302HostMap;

    /**
     * Registered once in getInstance; runs on each network change reported by NetworkShell.
     */
    private final TrackerHost mNetWorkChangeListener;
    /**
     * Set by handleError on a cache MIME-type error. While set, enableHttpsReplace is true, so
     * every URL is rewritten to HTTPS.
     */
    private AtomicBoolean mCurrentNetworkisHijacked;

    /**
     * Proxy use comes from the app boolean "av_foundation.player_debugview". It stays off when the
     * app service is absent.
     */
    private PlayerNetManager() {
        // An empty value here makes isIpv6NetError fall back to its built-in set of error codes.
        mIPV6DowngradeErrorCode = ExpConfigShell.getInstance().getExpString("player_base.ipv6_downgrade_error_code", "");
        AppShell appShell = AppShell.getInstance();
        appShell.ensureService();
        AppService appImpl = appShell.service;
        boolean useProxy;
        if (appImpl != null) {
            useProxy = appImpl.getBoolean("av_foundation.player_debugview", false);
        } else {
            appShell.reportMissingImpl();
            useProxy = false;
        }
        mIsUseProxy = useProxy;
        mMaxVideo302EtagErrCnt = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpValue("player_net.video_302_etag_err_cnt", "1"), 1);
        mMaxVideoHost302Cnt = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpValue("player_net.video_302_host_cnt", "3"),3);
        mVideo302Hijacked = new AtomicInteger();
        mVideo302HostMap = new ConcurrentHashMap<>();
        // The counters and flags are reset before updateNetChanged runs, so the native side gets
        // its update after the Java state is clean.
        mNetWorkChangeListener = new TrackerHost() {
            @Override
            public void onNetworkChanged() {
                mVideo302Hijacked.set(0);
                mCurrentNetworkisHijacked.set(false);
                clearIPV6ErrorCount();
                updateNetChanged();
            }
        };
        // Assigned after the listener is built. The listener reads this field only when it fires,
        // and getInstance registers it after the constructor returns.
        mCurrentNetworkisHijacked = new AtomicBoolean(false);
        String channel = "";
        AppShell channelShell = AppShell.getInstance();
        channelShell.ensureService();
        AppService channelImpl = channelShell.service;
        if (channelImpl != null) {
            channel = channelImpl.getChannel();
        } else {
            channelShell.reportMissingImpl();
        }
        // With channel "abc" this gives "phh_plat/0 aapv/abc ". An empty channel gives just
        // "phh_plat/0 ".
        mBaseUA = getKVFormat("phh_plat", "0") + getKVFormat("aapv", channel);
        // Fills mProxyAddr only when proxy use is on.
        checkProxyAddr();
    }

    /**
     * Double-checked locking on the volatile field. Registration happens inside the lock, so the
     * listener is registered exactly once, by the first caller.
     */
    public static PlayerNetManager getInstance() {
        if (sInstance == null) {
            synchronized (PlayerNetManager.class) {
                if (sInstance == null) {
                    sInstance = new PlayerNetManager();
                    NetworkShell networkShell = NetworkShell.getInstance();
                    networkShell.ensureService();
                    networkShell.registerNetworkChange(sInstance.mNetWorkChangeListener);
                }
            }
        }
        return sInstance;
    }

    /**
     * Built-in set of errors that count against IPv6: TCP connect timeout, DNS error, DNS timeout
     * and host unreachable.
     */
    private boolean defaultIpv6NetError(int errorCode) {
        return (errorCode == AVError.AVERROR_TCP_CONNECT_TIMEOUT || errorCode == AVError.AVERROR_DNS_ERROR || errorCode == AVError.AVERROR_DNS_TIMEOUT || errorCode == AVError.EHOSTUNREACH);
    }

    /**
     * Returns "" if either part is empty, otherwise "key/value " with a trailing space so pieces
     * can be joined directly.
     */
    private String getKVFormat(String key, String value) {
        return TextUtils.isEmpty(key) || TextUtils.isEmpty(value) ? "" : key + "/" + value + " ";
    }

    /**
     * The config value is a comma-separated list of decimal codes compared as strings. For
     * example, "-110,-5" matches errorCode -110 through String.valueOf.
     */
    private boolean isIpv6NetError(int errorCode) {
        if (TextUtils.isEmpty(this.mIPV6DowngradeErrorCode)) {
            return defaultIpv6NetError(errorCode);
        }
        String[] args = TextUtils.split(this.mIPV6DowngradeErrorCode, ",");
        return (args == null || args.length == 0) ? defaultIpv6NetError(errorCode) : Arrays.asList(args).contains(String.valueOf(errorCode));
    }

    /**
     * Logs each of the three stat maps with the native handle in hex, then passes all three to the
     * tracker under counter 90605. A null map throws at toString.
     */
    public static void onNativeNetStatistics(long nativeHandle, HashMap<String, String> strStats, HashMap<String, Long> longStats, HashMap<String, Float> floatStats) {
        String hexPointer = "0x" + Long.toHexString(nativeHandle);

        LoggerShell strLogger = LoggerShell.getInstance();
        String strMsg = hexPointer + " onNativeNetStatistics" + strStats.toString();
        strLogger.ensureService();
        LoggerService strLogImpl = strLogger.service;
        if (strLogImpl != null) {
            strLogImpl.i(TAG, strMsg);
        } else {
            strLogger.reportMissingImpl();
        }
        LoggerShell longLogger = LoggerShell.getInstance();
        String longMsg = hexPointer + " onNativeNetStatistics" + longStats.toString();
        longLogger.ensureService();
        LoggerService longLogImpl = longLogger.service;
        if (longLogImpl != null) {
            longLogImpl.i(TAG, longMsg);
        } else {
            longLogger.reportMissingImpl();
        }
        LoggerShell floatLogger = LoggerShell.getInstance();
        String floatMsg = hexPointer + " onNativeNetStatistics" + floatStats.toString();
        floatLogger.ensureService();
        LoggerService floatLogImpl = floatLogger.service;
        if (floatLogImpl != null) {
            floatLogImpl.i(TAG, floatMsg);
        } else {
            floatLogger.reportMissingImpl();
        }
        TrackerShell.getInstance().trackCounter(90605L, strStats, longStats, floatStats);
    }

    /**
     * When the native library is not loaded, the task is dropped with no error.
     */
    private void runChecked(Runnable task) {
        // 检测下sdk是否初始化成功
        if (TronMediaPlayer.isLibLoaded()) {
            task.run();
        }
    }

    private void updateNativeNetChanged(final boolean isForbidIPV6, final boolean isSupportIPV6, final int iPV6StackType, final int netType) {
        runChecked(() -> {
            _updateNetChanged(isForbidIPV6, isSupportIPV6, iPV6StackType, netType);
        });
    }

    /**
     * Counts up only while the count is at or below the limit. With limit 3, calls one to three
     * bring the count to 3 and leave IPv6 allowed. The fourth call sees 3, increments to 4 and
     * sets the forbid flag. Later calls see 4 and leave the count there.
     */
    public void addIPV6ErrorCount() {
        if (mMaxIPV6ErrorCount <= 0) {
            mIsForbidIPV6.compareAndSet(false, true);
            LoggerShell logger = LoggerShell.getInstance();
            String msg = "ipv6 error over limit " + mMaxIPV6ErrorCount;
            logger.ensureService();
            LoggerService logImpl = logger.service;
            if (logImpl != null) {
                logImpl.i(TAG, msg);
            } else {
                logger.reportMissingImpl();
            }
        }else if (mIPV6ErrorCount.get() <= mMaxIPV6ErrorCount && mIPV6ErrorCount.incrementAndGet() > mMaxIPV6ErrorCount) {
            mIsForbidIPV6.compareAndSet(false, true);
            LoggerShell logger = LoggerShell.getInstance();
            String msg = "ipv6 error over limit " + mMaxIPV6ErrorCount;
            logger.ensureService();
            LoggerService logImpl = logger.service;
            if (logImpl != null) {
                logImpl.i(TAG, msg);
            } else {
                logger.reportMissingImpl();
            }
        }
        // Written on every call, whichever branch ran.
        LoggerShell logger = LoggerShell.getInstance();
        String msg = "[ipv6] error count:" + mIPV6ErrorCount.get() + " maxErrorCount:" + mMaxIPV6ErrorCount;
        logger.ensureService();
        LoggerService logImpl = logger.service;
        if (logImpl != null) {
            logImpl.i(TAG, msg);
        } else {
            logger.reportMissingImpl();
        }
    }

    /**
     * A null or empty URL is returned unchanged. With global HTTPS replacement on, any URL is
     * rewritten. Otherwise only URLs that contain "video" are rewritten, and only when
     * isVideo302Hijacked says so.
     */
    public String checkChangeProtocol(String url) {
        if (!TextUtils.isEmpty(url)) {
            boolean docSource = enableHttpsReplace();
            if (docSource) {
                url = VideoUrlUtils.getHttpsUrl(url);
            } else {
                boolean needReplace = isVideo302Hijacked(url);
                if (needReplace && url.contains("video")) {
                    url = VideoUrlUtils.getHttpsUrl(url);
                }
            }
        }
        return url;
    }

    /**
     * Synchronized with getProxyAddr because both touch mProxyAddr. Returns true only when the
     * system proxy has a non-null host and a positive port; otherwise it clears the address. With
     * proxy use off, mProxyAddr is left as is and the result is false.
     */
    public synchronized boolean checkProxyAddr() {
        if (this.mIsUseProxy) {
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            LoggerShell logger = LoggerShell.getInstance();
            String msg = "proxyAddr " + proxyHost + ":" + proxyPort;
            logger.ensureService();
            LoggerService logImpl = logger.service;
            if (logImpl != null) {
                logImpl.i(TAG, msg);
            } else {
                logger.reportMissingImpl();
            }
            if (proxyHost != null && proxyPort > 0) {
                this.mProxyAddr = proxyHost + ":" + proxyPort;
                return true;
            }
            this.mProxyAddr = null;
        }
        return false;
    }

    /**
     * Sets the count to 0 and lifts the forbid flag. This is the only way to lift a forbid that
     * came from a limit of zero or less.
     */
    public void clearIPV6ErrorCount() {
        LoggerShell logger = LoggerShell.getInstance();
        logger.ensureService();
        LoggerService logImpl = logger.service;
        if (logImpl != null) {
            logImpl.i(TAG, "clearIPV6ErrorCount");
        } else {
            logger.reportMissingImpl();
        }
        this.mIPV6ErrorCount.getAndSet(0);
        this.mIsForbidIPV6.compareAndSet(true, false);
    }

    /**
     * Decrements only from 1 or more, and lifts the forbid once the count is back at or below the
     * limit. With limit 3, a count of 4 drops to 3 and IPv6 is allowed again.
     */
    public void decIPV6ErrCnt() {
        if (mIPV6ErrorCount.get() >= 1 && mIPV6ErrorCount.decrementAndGet() <= mMaxIPV6ErrorCount) {
            mIsForbidIPV6.compareAndSet(true, false);
        }
        LoggerShell logger = LoggerShell.getInstance();
        String msg = "[ipv6] revive count:" + mIPV6ErrorCount.get() + " maxErrorCount:" + mMaxIPV6ErrorCount;
        logger.ensureService();
        LoggerService logImpl = logger.service;
        if (logImpl != null) {
            logImpl.i(TAG, msg);
        } else {
            logger.reportMissingImpl();
        }
    }

    /**
     * True when the A/B flag is on or when a MIME error has marked the network hijacked.
     */
    public boolean enableHttpsReplace() {
        return InnerPlayerGreyUtil.isAB("ab_player_https_replace_5810", false)
                || PlayerNetManager.getInstance().isCurrentNetworkisHijacked();
    }

    /**
     * Returns 0 when the native library is not loaded.
     */
    public int getCurNetMatchBitrate(List<Integer> bitrates, int viewWidth, int viewHeight, int currentBitrate, int hitBitrate) {
        return TronMediaPlayer.isLibLoaded() ? _getCurNetMatchBitrate(bitrates, viewWidth, viewHeight, currentBitrate, hitBitrate) : 0;
    }

    /**
     * The cache state is fetched and not used; the result is always -1.
     */
    public int getNetType() {
        NetworkCacheShell.getInstance().getCacheState();
        return -1;
    }

    public String getNetTypeName() {
        NetworkCacheShell.getInstance().getCacheState();
        return "4g";
    }

    public synchronized String getProxyAddr() {
        if (mIsUseProxy && !TextUtils.isEmpty(mProxyAddr)) {
            return "http://" + mProxyAddr;
        } else {
            return "";
        }
    }

    /**
     * getNetType returns -1, so the result looks like "phh_plat/0 aapv/abc net/-1 ".
     */
    public String getUserAgent() {
        return this.mBaseUA + getKVFormat("net", String.valueOf(getNetType()));
    }

    /**
     * This overload bumps the global counter directly, with no host whitelist. HTTP_MOVED_TEMP is
     * 302.
     */
    public void handleErrWithSpecCase(int errorCode, int httpCode) {
        if ((errorCode == AVError.ECACHE_ETAG_CHANGED || errorCode == AVError.AVERROR_HTTP_RANGE_NOT_SATISFIABLE) && httpCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            mVideo302Hijacked.addAndGet(1);
        }
    }

    /**
     * IPv6 errors are counted only while PlayerDNSProxy reports IPv6 as enabled. A MIME-type error
     * marks the network hijacked only if that first branch did not match.
     */
    public void handleError(int what) {
        if (PlayerDNSProxy.isEnableIPV6() && isIpv6NetError(what)) {
            addIPV6ErrorCount();
        } else if (what == AVError.AVERROR_ECACHE_MIMETYPE_ERROR) {
            mCurrentNetworkisHijacked.set(true);
        }
    }

    public boolean isCurrentNetworkisHijacked() {
        return mCurrentNetworkisHijacked.get();
    }

    public boolean isForbidIPV6() {
        return this.mIsForbidIPV6.get();
    }

    /**
     * True only when getPid returns 2, a value isSupportIPV6Stack also accepts.
     */
    public boolean isIPV6OnlyStack() {
        return AppShell.getInstance().getPid() == 2;
    }

    /**
     * The global threshold is checked first; with the default limit of 1, one qualifying error
     * makes this true for all URLs. The per-host check runs only when its A/B flag is on. A host
     * in the map returns true after a single error. A malformed URL is logged and gives false.
     */
    public boolean isVideo302Hijacked(String url) {
        boolean needReplace = mVideo302Hijacked.get() >= mMaxVideo302EtagErrCnt;
        if (needReplace) return true;

        if (InnerPlayerGreyUtil.isABWithMemCache("ab_player_302_host_https_6190", false)
                && !TextUtils.isEmpty(url)) {
            try {
                String host = new URL(url).getHost();
                if (mVideo302HostMap.containsKey(host)) {
                    return true;
                }
            } catch (MalformedURLException e) {
                LoggerShell logger = LoggerShell.getInstance();
                String msg = "exception:" + Log.getStackTraceString(e);
                logger.ensureService();
                LoggerService logImpl = logger.service;
                if (logImpl != null) {
                    logImpl.i(TAG, msg);
                } else {
                    logger.reportMissingImpl();
                }
            }
        }
        return false;
    }

    /**
     * Returns false when the native library is not loaded.
     */
    public boolean speedEvaluatorEnabled(int isDash, int segmentTest, int codecid) {
        if (TronMediaPlayer.isLibLoaded()) {
            return _speedEvaluatorEnabled(isDash, segmentTest, codecid);
        }
        return false;
    }

    /**
     * Logs the value from getPid and passes it to isSupportIPV6Stack.
     */
    public boolean supportIPV6Stack() {
        int pid = AppShell.getInstance().getPid();
        LoggerShell logger = LoggerShell.getInstance();
        String msg = "getIPV6StackType = " + pid;
        logger.ensureService();
        LoggerService logImpl = logger.service;
        if (logImpl != null) {
            logImpl.i(TAG, msg);
        } else {
            logger.reportMissingImpl();
        }
        return isSupportIPV6Stack(pid);
    }

    /**
     * The host replacement reaches native code only when the library is loaded.
     */
    public void updateHost(String host, String replaceIP) {
        runChecked(() -> _updateDowngradeHost(host, replaceIP));
    }

    /**
     * Native code always gets isForbidIPV6 as false, with stack type and net type as -1; only IPv6
     * support is taken from the current state.
     */
    public void updateNetChanged() {
        boolean isSupportIPV6 = supportIPV6Stack();
        NetworkShell firstShell = NetworkShell.getInstance();
        firstShell.ensureService();
        firstShell.reportMissingImpl();
        NetworkShell secondShell = NetworkShell.getInstance();
        secondShell.ensureService();
        secondShell.reportMissingImpl();
        NetworkShell thirdShell = NetworkShell.getInstance();
        thirdShell.ensureService();
        thirdShell.reportMissingImpl();
        updateNativeNetChanged(false, isSupportIPV6, -1, -1);
    }

    /**
     * Only hosts on the "hijack_302_cfg" white list are counted. With the default limit of 3, the
     * error that adds a fourth distinct host makes the map size 4, which is over 3, so the global
     * counter goes up by one. Under the default ETag limit of 1, that is enough to make
     * isVideo302Hijacked true for every URL. Each later qualifying error from any listed host
     * bumps the global counter again.
     */
    public void handleErrWithSpecCase(int errorCode, int httpCode, String host) {
        if ((errorCode == AVError.ECACHE_ETAG_CHANGED || errorCode == AVError.AVERROR_HTTP_RANGE_NOT_SATISFIABLE) && httpCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            if (!PlayerDNSProxy.isHostHit(host, "hijack_302_cfg", "white_list")) {
                return;
            }
            Integer time = mVideo302HostMap.get(host);
            if (time == null) {
                time = 0;
            }
            mVideo302HostMap.put(host, ++time);
            LoggerShell logger = LoggerShell.getInstance();
            String msg = "handleErrWithSpecCase " + host + " 302 time:" + time;
            logger.ensureService();
            LoggerService logImpl = logger.service;
            if (logImpl != null) {
                logImpl.i(TAG, msg);
            } else {
                logger.reportMissingImpl();
            }
            if (mVideo302HostMap.size() > mMaxVideoHost302Cnt) {
                LoggerShell downgradeLogger = LoggerShell.getInstance();
                downgradeLogger.ensureService();
                LoggerService downgradeLogImpl = downgradeLogger.service;
                if (downgradeLogImpl != null) {
                    downgradeLogImpl.i(TAG, "handleErrWithSpecCase all downgrade");
                } else {
                    downgradeLogger.reportMissingImpl();
                }
                mVideo302Hijacked.addAndGet(1);
            }
        }
    }


    /**
     * Native bindings. The public wrappers call them only after checking isLibLoaded directly or
     * through runChecked. The bitrate list is passed as a plain Object.
     */
    private native int _getCurNetMatchBitrate(Object bitrates, int viewWidth, int viewHeight, int currentBitrate, int hitBitrate);

    private native boolean _speedEvaluatorEnabled(int isDash, int segmentTest, int codecid);

    private native void _updateDowngradeHost(String host, String replaceIP);

    private native void _updateNetChanged(boolean isForbidIPV6, boolean isSupportIPV6, int iPV6StackType, int netType);

    /**
     * A pid of 2 or 3 counts as IPv6 stack support.
     */
    public boolean isSupportIPV6Stack(int pid) {
        return pid == 2 || pid == 3;
    }
}
