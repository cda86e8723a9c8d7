/*
 * Java front end to a native preloader. The constructor loads the native library and runs
 * _native_setup, and isInited becomes true only when both succeed. Each public operation checks
 * isInited first; when it is false, the operation does nothing or returns -1, false or null.
 * Native code calls back into the static onNativeInvoke, which sends DNS queries to
 * PlayerDNSProxy, preload reports to TrackerShell, download-end events to TronPreloadCallback and
 * global state to IPreloadStateCallback. The two callbacks are static, so one registration serves
 * every instance.
 */
package com.media.tronplayer.preload;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.annotations.CalledByNative;
import com.media.tronplayer.net.PlayerDNSProxy;

import app.shell.ListenerShell;
import app.shell.LoggerService;
import app.shell.LoggerShell;
import app.shell.TrackerShell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TronPreloader {
    /**
     * Group id passed to trackTiming for every preload report that the native side forwards.
     */
    private static final int REPORT_GROUP_ID = 10334;
    private static final String TAG = "TronPreloader";

    /**
     * Written only in the constructor; while it is false, every guarded method skips its native
     * call.
     */
    private volatile boolean isInited = false;

    /**
     * Static and volatile: the synchronized setters write these fields, and onNativeInvoke reads
     * them without taking the lock.
     */
    private static volatile IPreloadStateCallback sIPreloadStateCallback;
    private static volatile TronPreloadCallback sTronPreloadCallback;

    public TronPreloader() {
        try {
            // Short-circuit order matters: _native_setup runs only after loadLib succeeds, and
            // setup counts as successful only when it returns a positive value. updateAppState is
            // itself guarded, so it sends 2 (listener enabled) or 1 to native code only once
            // isInited is true.
            isInited = TronMediaPlayer.loadLib() && _native_setup() > 0;
            updateAppState(ListenerShell.getInstance().isEnabled() ? 2 : 1);
        } catch (Throwable e) {
            // Any Throwable, including a failed library link, is logged here instead of
            // propagating. If the throw comes from loading or setup, isInited stays false.
            LoggerShell loggerShell = LoggerShell.getInstance();
            String stackTrace = Log.getStackTraceString(e);
            loggerShell.ensureService();
            LoggerService delegate = loggerShell.service;
            if (delegate != null) {
                delegate.e(TAG, stackTrace);
            } else {
                loggerShell.reportMissingImpl();
            }
        }
    }

    /**
     * Entry point that native code calls by message code; the boolean goes back to native code.
     * DNS lookup returns true only on success; hijack info, global state and 302 host always
     * return true; report, download end and unknown codes return false.
     */
    @CalledByNative
    private static boolean onNativeInvoke(int what, Bundle args) {
        switch (what) {
            case TronMediaPlayer.OnNativeInvokeListener.CTRL_GET_DIRECT_IP:
                // True only when getDirectIP returns a positive value.
                return PlayerDNSProxy.getDirectIP(args) > 0;
            case PreloadType.PRELOAD_TYPE_REPORT_PRELOAD:
                if (args != null) {
                    // Splits the bundle by value type: String values go to one map, Integer values
                    // go to a float map, and any other type is dropped. For example, {host="a",
                    // cost=120} gives {host=a} and {cost=120.0}.
                    HashMap<String, String> sdtrMap = new HashMap<>();
                    HashMap<String, Float> ldtrMap = new HashMap<>();

                    Set<String> keySet = args.keySet();
                    for (String key : keySet) {
                        Object value = args.get(key);
                        if (value instanceof String) {
                            sdtrMap.put(key, (String) value);
                        } else if (value instanceof Integer) {
                            ldtrMap.put(key, ((Integer) value).floatValue());
                        }
                    }

                    TrackerShell.getInstance().trackTiming(REPORT_GROUP_ID, sdtrMap, ldtrMap);
                }
                return false;
            case PreloadType.PRELOAD_TYPE_DOWNLOAD_END:
                // Without a registered callback, the event is dropped and the bundle is not read.
                if (sTronPreloadCallback == null) {
                    return false;
                }
                if (args != null) {
                    String filePath = args.getString("file_path");
                    String url = args.getString("url");
                    // The callback fires only when both file_path and url are non-empty.
                    if (!(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(url))) {
                        sTronPreloadCallback.onCacheEnd(url, filePath);
                    }
                }
                return false;
            case TronMediaPlayer.OnNativeInvokeListener.CTRL_GET_HIJACK_INFO:
                PlayerDNSProxy.getHijackInfo(args);
                return true;
            case PreloadType.PRELOAD_TYPE_GLOBAL_PRELOAD_STATE:
                // The state event reaches the listener only when both the listener and the bundle
                // exist, yet true is returned in every case.
                if (sIPreloadStateCallback != null && args != null) {
                    sIPreloadStateCallback.onStateUpdate(what, args);
                }
                return true;
            case TronMediaPlayer.OnNativeInvokeListener.CTRL_302_WHITE_HOST:
                PlayerDNSProxy.is302WhiteHost(args);
                return true;
            default:
                break;
        }
        return false;
    }

    public static synchronized void setIPreloadStateCallback(IPreloadStateCallback callback) {
        sIPreloadStateCallback = callback;
    }

    public static synchronized void setTronPreloadCallback(TronPreloadCallback callback) {
        sTronPreloadCallback = callback;
    }

    private static native int _native_setup();

    private native void native_setup(Object iTraceLogBridge);

    public void addPreloadList(List<PreloadSource> sourceList, String pageFrom) {
        // A null or empty list never reaches native code.
        if (isInited && (sourceList != null && sourceList.size() > 0)) {
            _addPreloadList(sourceList, pageFrom);
        }
    }

    private native void _addPreloadList(Object sourceList, String pageFrom);

    /**
     * sourceList is dereferenced before any other check, so it must be non-null; historyList may
     * be null and is passed through unchanged.
     */
    public void changePreloadList(@NonNull List<PreloadSource> sourceList,@Nullable   List<PreloadSource> historyList,  String businessId) {
        if (isInited && sourceList.size() > 0) {
            _changePreloadList(sourceList, historyList, businessId);
        }
    }

    private native void _changePreloadList(Object sourceList, Object historyList, String businessId);

    public void prefetch(String url, int type) {
        if (isInited) {
            _prefetch(url, type);
        }
    }

    private native int _prefetch(String url, int type);

    public void preConnect(String url, int type) {
        if (isInited) {
            _preConnect(url, type);
        }
    }

    private native int _preConnect(String url, int type);

    public void preParseLocalDNS(String host) {
        if (isInited) {
            _preParseLocalDNS(host);
        }
    }

    private native int _preParseLocalDNS(String host);

    public void preConnectAll(String url) {
        if (isInited) {
            // Only the URL is sent; both business ids go to native code as null.
            _preConnectAll(null, null, url);
        }
    }

    private native int _preConnectAll(String businessId, String subBusinessId, String url);

    public void clearNoNeedCache() {
        if (isInited) {
            _clearNoNeedCache();
        }
    }

    private native void _clearNoNeedCache();

    public void clearAllCache() {
        if (isInited) {
            _clearAllCache();
        }
    }

    private native void _clearAllCache();

    public void clearPreloadList(String pageFrom) {
        if (isInited) {
            _clearPreloadList(pageFrom);
        }
    }

    private native void _clearPreloadList(String pageFrom);

    public void updateAppState(int state) {
        if (isInited) {
            _updateAppState(state);
        }
    }

    private native void _updateAppState(int state);

    /**
     * 设置Preloader cacheDir
     */
    public int setCacheDir(String cacheDir) {
        // Returns the native result when initialised, and -1 otherwise.
        if (isInited) {
            return _setCacheDir(cacheDir);
        }
        return -1;
    }

    private native int _setCacheDir(String cacheDir);

    public void startPreloadVideo(String pageFrom) {
        if (isInited) {
            _startPreloadVideo(pageFrom);
        }
    }

    private native void _startPreloadVideo(String pageFrom);

    public void stopPreloadVideo(String pageFrom) {
        if (isInited) {
            _stopPreloadVideo(pageFrom);
        }
    }

    private native void _stopPreloadVideo(String pageFrom);

    public void updateCacheState(String pageFrom, int cacheState, int subType) {
        if (isInited) {
            _updateCacheState(pageFrom, cacheState, subType);
        }
    }

    private native void _updateCacheState(String pageFrom, int cacheState, int subType);

    public boolean isUsedByPreloader(String url) {
        if (isInited) {
            // Without initialisation, every URL reports false.
            return _isUsedByPreloader(url);
        }
        return false;
    }

    private native boolean _isUsedByPreloader(String url);

    @Nullable
    public String getCachedPath(String url) {
        if (isInited) {
            return _getCachedPath(url);
        }
        return null;
    }

    private native String _getCachedPath(String url);

    public int pickBestMatchStream(List<PreloadSource> sourceList, int playScenario, int selectType,
                                   Map<String, Long> enviroment) {
        // sourceList must be non-null. An empty list or a missing initialisation gives -1 without
        // calling native code; otherwise the native result is returned as is.
        if (isInited && !sourceList.isEmpty()) {
            return _pickBestMatchStream(sourceList, playScenario, selectType, enviroment);
        }
        return -1;
    }

    private native int _pickBestMatchStream(Object sourceList, int playScenario, int selectType, Object enviroment);

    /**
     * Each overload calls its own native setter by value type. An int argument resolves to the
     * long overload, because int-to-long is the more specific widening.
     */
    public void setOption(int category, String name, String value) {
        if (isInited) {
            _setOptionStr(category, name, value);
        }
    }

    private native void _setOptionStr(int category, String name, String value);

    public void setOption(int category, String name, long value) {
        if (isInited) {
            _setOptionLong(category, name, value);
        }
    }

    private native void _setOptionLong(int category, String name, long value);

    public void setOption(int category, String name, float value) {
        if (isInited) {
            _setOptionFloat(category, name, value);
        }
    }

    private native void _setOptionFloat(int category, String name, float value);

    public void flushOption(int category) {
        if (isInited) {
            _flushOption(category);
        }
    }

    private native void _flushOption(int category);

    public void closeKeepAlive() {
        if (isInited) {
            _closeKeepAlive();
        }
    }

    private native void _closeKeepAlive();

    /**
     * The return value only says whether the native call was made, not what it did.
     */
    public boolean setEnablePreloadCallback(boolean enablePreloadCallback) {
        if (isInited) {
            _setEnablePreloadCallback(enablePreloadCallback);
            return true;
        }
        return false;
    }

    private native void _setEnablePreloadCallback(boolean enablePreloadCallback);

    public void onLabelInfoUpdated(String url, String text, String code, String message) {
        if (isInited) {
            _onLabelInfoUpdated(url, text, code, message);
        }
    }

    private native int _onLabelInfoUpdated(String url, String text, String code, String message);

    public void updateCacheWhenNetChange() {
        if (isInited) {
            _updateCacheWhenNetChange();
        }

    }

    private native void _updateCacheWhenNetChange();

    public @Nullable
    PreloadState getPreloadState(String preloadKey) {
        // Returns null when not initialised; otherwise returns whatever object native code builds.
        if (isInited) {
            return _getPreloadState(preloadKey);
        }

        return null;
    }

    private native PreloadState _getPreloadState(String preloadKey);

    /**
     * Reports the outcome of construction, so callers can tell real results from the defaults the
     * guarded methods return.
     */
    public boolean isInited() {
        return isInited;
    }

    public interface PreloadOptionType {
        int OPTION_TCP_CACHE = 5;
        int OPTION_VIDEO_PRELOAD = 6;
        int OPTION_IO_MANAGER = 7;
    }

    /**
     * Message codes used by onNativeInvoke. Only REPORT, DOWNLOAD_END and GLOBAL_PRELOAD_STATE
     * have cases; START and STOP fall to the default case and return false.
     */
    public interface PreloadType {
        int PRELOAD_TYPE_START_PRELOAD = 262144;
        int PRELOAD_TYPE_STOP_PRELOAD = 262145;
        int PRELOAD_TYPE_REPORT_PRELOAD = 262146;
        int PRELOAD_TYPE_DOWNLOAD_END = 262148;
        int PRELOAD_TYPE_GLOBAL_PRELOAD_STATE = 262149;
    }

    /**
     * Called from onNativeInvoke on download end, only when both the URL and the file path are
     * non-empty.
     */
    public interface TronPreloadCallback {
        /**
         *
         * @param url origin url
         * @param result cached file path
         */
        void onCacheEnd(@NonNull String url, @NonNull String result);
    }

    /**
     * From onNativeInvoke, key is always PRELOAD_TYPE_GLOBAL_PRELOAD_STATE and params is never
     * null, even though the signature allows null.
     */
    public interface IPreloadStateCallback {
        void onStateUpdate(int key, @Nullable Bundle params);
    }
}
