/*
 * Describes one media item to play: its URL and a lazily parsed Uri, a url type, codec hints, ids,
 * bitrate, the page it was played from and a lazily created map of extra values. setUrl first
 * applies PlayerNetManager's checkChangeProtocol, and both setUrl and setUri pass non-empty input
 * through StorageHelper.resolveStorageValue before storing it. setUrl also clears urlType and the
 * cached Uri, so urlType must be set after the URL, and getUri then derives the Uri from the new
 * URL.
 */
package com.valdanor.pdd_av_fundation.pddplayer.source;

import android.net.Uri;
import android.text.TextUtils;

import com.media.tronplayer.net.PlayerNetManager;

import player.storage.StorageHelper;

import java.io.Serializable;
import java.util.HashMap;

public class MediaSource implements Serializable {

    public HashMap<String, Object> extra;

    public String url;
    /**
     * Used by setUrl and setUri to resolve each non-empty value before it is stored.
     */
    private StorageHelper mChecker = new StorageHelper();

    public Uri uri;
    public int urlType;
    private long bitrate;
    private String feedId;
    private String authorId;
    private String playerPageFrom;
    public boolean mIsH265;
    public String mSpsPps;

    private void resetSource() {
        // Called from setUrl so a type and a Uri left from an earlier URL don't carry over;
        // clearing uri makes getUri parse the new URL on its next call.
        urlType = 0;
        uri = null;
    }

    public void addExtra(String key, Object value) {
        // The map is created on first use, so getExtra returns null until addExtra or setExtra has
        // been called.
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put(key, value);
    }

    public String getAuthorId() {
        return authorId;
    }

    public long getBitrate() {
        return bitrate;
    }

    public HashMap<String, Object> getExtra() {
        return extra;
    }

    public String getFeedId() {
        return feedId;
    }

    public boolean getIsH265() {
        return mIsH265;
    }

    public String getOriginUrl() {
        return url;
    }

    public String getPlayerPageFrom() {
        return playerPageFrom;
    }

    public String getSpsPps() {
        return mSpsPps;
    }

    public Uri getUri() {
        // The Uri is parsed only when none is cached and the URL is non-empty, then cached; with a
        // null or empty URL and no Uri set, this returns null.
        if (null == uri && !TextUtils.isEmpty(getUrl()))
            uri = Uri.parse(getUrl());
        return uri;
    }

    public String getUrl() {
        return url;
    }

    public int getUrlType() {
        return urlType;
    }

    public boolean isNeedCacheUrl() {
        // True only for type 1, and setUrl resets the type to 0.
        return urlType == 1;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setExtra(HashMap<String, Object> extra) {
        // Stores the caller's map itself, so later addExtra calls write into that same map.
        this.extra = extra;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setIsH265(boolean isH265) {
        mIsH265 = isH265;
    }

    public void setLasMPD(String ssMpdSrc) {
        setLasMPD(ssMpdSrc, 0);
    }

    public void setLasMPD(String mpdUrl, int compress) {
    }

    public void setPlayerPageFrom(String pageFrom) {
        this.playerPageFrom = pageFrom;
    }

    public void setSpsPps(String spsPps) {
        mSpsPps = spsPps;
    }

    public void setUri(Uri uri) {
        // A non-empty Uri is turned into a string, resolved and parsed again, so the stored Uri is
        // a new object; a null or empty Uri is stored as is.
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            this.uri = Uri.parse(mChecker.resolveStorageValue(uri.toString()));
        } else {
            this.uri = uri;
        }
    }

    public void setUrl(String url) {
        // The protocol check runs before the reset and the resolution; a null or empty result is
        // stored without resolution.
        String tmpUrl = PlayerNetManager.getInstance().checkChangeProtocol(url);
        resetSource();
        if (!TextUtils.isEmpty(tmpUrl)) {
            this.url = mChecker.resolveStorageValue(tmpUrl);
        } else {
            this.url = tmpUrl;
        }
    }

}
