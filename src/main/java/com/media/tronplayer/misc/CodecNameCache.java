/*
 * Maps MIME types to decoder names and can hand the collected names to the player to create
 * decoders ahead of time. Names come from two sources: a background pass that picks a decoder for
 * each configured MIME type, and callers reporting a name through cacheCodecName. One lazily built
 * instance serves the process, and the cache switch and MIME list are read once when it is
 * constructed. preParseCodecName schedules one pool task that runs parseCodecNames and then
 * preCreateMediaCodec, so pre-creation sees the names parsed in that pass. The concurrent map lets
 * that task write while other threads read or write.
 */
package com.media.tronplayer.misc;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;

import app.shell.ExpConfigShell;
import app.shell.FlowControlShell;
import app.shell.LoggerService;
import app.shell.LoggerShell;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CodecNameCache {
    private static final String TAG = "CodecNameCache";
    /**
     * Read once at class load. It gates only pre-creation and works apart from the cache switch
     * below.
     */
    private static final boolean enablePreCreateMediaCodec = InnerPlayerGreyUtil.enablePreCreateMediaCodec;
    private ConcurrentHashMap<String, String> mCodecMap = new ConcurrentHashMap<>();
    /**
     * When false, every public method does nothing useful: cacheCodecName and preParseCodecName
     * return early, getCacheCodecNames returns null and getCachedCodecName returns "".
     */
    private final boolean mEnableCodecCache = FlowControlShell.getInstance().isFlowControl("ab_use_cache_codec_5640", true);
    /**
     * A comma-separated list of MIME types to resolve in the background pass. The default has two
     * entries.
     */
    private final String mCodecMimeTypeList = ExpConfigShell.getInstance().getExpValue("player_base.codec_mimetype_list", "video/avc,video/hevc");

    /**
     * Volatile, so a thread that passes the unsynchronized null check in getInstance never sees a
     * partly built instance.
     */
    private static volatile CodecNameCache sInstance = null;

    public static CodecNameCache getInstance() {
        if (sInstance == null) {
            synchronized (CodecNameCache.class) {
                if (sInstance == null) {
                    sInstance = new CodecNameCache();
                }
            }
        }
        return sInstance;
    }

    private CodecNameCache() {
    }

    private void parseCodecNames() {
        try {

            // For example, the default "video/avc,video/hevc" gives two entries. An empty entry,
            // such as one from a trailing comma, is skipped below.
            String[] mimeTypes = TextUtils.split(mCodecMimeTypeList, ",");
            if (mimeTypes == null || mimeTypes.length == 0) {
                return;
            }
            List<String> mimeTypes_list = Arrays.asList(mimeTypes);
            for (String mimeType : mimeTypes_list) {

                if (TextUtils.isEmpty(mimeType)) {
                    continue;
                }
                // May be null when no decoder qualifies. The result is logged either way but
                // stored only when non-empty.
                String codecName = CodecNameParser.parseCodecName(mimeType);
                LoggerShell logger = LoggerShell.getInstance();
                String message = "preParseCodecName mime:" + mimeType + " codecName:" + codecName;
                logger.ensureService();
                LoggerService delegate = logger.service;
                if (delegate != null) {
                    delegate.i(TAG, message);
                } else {
                    logger.reportMissingImpl();
                }
                if (!TextUtils.isEmpty(codecName)) {
                    mCodecMap.put(mimeType, codecName);
                }
            }


        } catch (Exception e) {
            // Any exception ends the whole pass. Entries stored before the failure remain, and
            // later MIME types stay unparsed.
            LoggerShell logger = LoggerShell.getInstance();
            logger.ensureService();
            LoggerService delegate = logger.service;
            if (delegate != null) {
                delegate.i(TAG, "preParseCodecName failed");
            } else {
                logger.reportMissingImpl();
            }
            e.printStackTrace();
        }
    }

    private void preCreateMediaCodec() {
        if (!enablePreCreateMediaCodec) return;
        // Null only when the cache switch is off.
        Collection<String> codecNames = getInstance().getCacheCodecNames();
        if (codecNames == null) {
            return;
        }
        for (String codecName : codecNames) {
            LoggerShell logger = LoggerShell.getInstance();
            String message = "preCreateMediaCodec: " + codecName;
            logger.ensureService();
            LoggerService delegate = logger.service;
            if (delegate != null) {
                delegate.i(TAG, message);
            } else {
                logger.reportMissingImpl();
            }
        }
        // Sends every cached name, including any added through cacheCodecName before this runs.
        // The array is empty if nothing is cached.
        TronMediaPlayer.preCreateMediaCodec(codecNames.toArray(new String[]{}));
    }

    public void cacheCodecName(String mimeType, String codecName) {
        if (!mEnableCodecCache) {
            return;
        }
        if (TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(codecName)) {
            return;
        }
        // A later call for the same MIME type replaces the earlier name.
        mCodecMap.put(mimeType, codecName);
        LoggerShell logger = LoggerShell.getInstance();
        String message = "cacheCodecName " + mCodecMap.size();
        logger.ensureService();
        LoggerService delegate = logger.service;
        if (delegate != null) {
            delegate.i(TAG, message);
        } else {
            logger.reportMissingImpl();
        }
    }

    @Nullable
    public Collection<String> getCacheCodecNames() {
        if (!mEnableCodecCache) {
            return null;
        }
        // Returns the map's live values view, so it reflects later additions.
        return mCodecMap.values();
    }

    public String getCachedCodecName(String mimeType) {
        if (!mEnableCodecCache) {
            return "";
        }
        // Null for a MIME type that has no entry.
        return mCodecMap.get(mimeType);
    }

    public void preParseCodecName() {

        if (!mEnableCodecCache) {
            return;
        }

        // Runs off the caller's thread, so the cache may still be empty right after this returns.
        ThreadPoolDelegate.Holder.INSTANCE.subTask(SubThreadBiz.PlayerSdk, "CodecNameCache#preParseCodecName", new Runnable() {
            @Override
            public void run() {
                parseCodecNames();
                preCreateMediaCodec();
            }
        });

    }

}
