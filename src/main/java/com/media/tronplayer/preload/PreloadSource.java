/*
 * Describes one preload request for the native preloader, in one of two shapes: a single URL with
 * bitrate, offset and type, or a list of StreamSource candidates with a play scenario and select
 * type. Each constructor fills only its own fields, and the rest keep Java defaults (0, false,
 * null). Every constructor that takes a URL stores it through setUrl, so the stored value may
 * differ from the argument. A page tag can be attached afterwards by chaining pageFrom().
 */
package com.media.tronplayer.preload;

import com.media.tronplayer.net.PlayerNetManager;
import com.media.tronplayer.util.PlayerFormatUtils;

import java.util.List;

public class PreloadSource {
    /**
     * UNKNOWN is -1 so that it differs from the int default 0, which equals VIDEO; a source whose
     * constructor never sets type therefore reads as VIDEO.
     */
    public interface Type {
        int UNKNOWN = -1, VIDEO = 0, LIVE = 1, HLS = 2;
    }
    /**
     * Filled only by the list constructor; in the other constructors it stays null.
     */
    private List<StreamSource> mPreloadSources;
    private String url;
    private String businessId;
    private String subBusinessId;

    private int bitrate;
    private int offset;
    private int type;
    private boolean isPreloadEnd;
    private boolean isNeedPreload;

    private int playScenario;
    private int selectType;
    private String pageFrom;

    /**
     * Candidate-list form: url stays null and bitrate and offset stay 0, so consumers must read
     * the alternatives from getPreloadSources().
     */
    public PreloadSource(List<StreamSource> sources, int type, int playScenario, int selectType, String businessId, String subBusinessId) {
        this.type = type;
        this.playScenario = playScenario;
        this.selectType = selectType;
        this.mPreloadSources = sources;
        this.businessId = businessId;
        this.subBusinessId = subBusinessId;
    }

    /**
     * Single-URL form with business tags; the given type is kept as passed, without the HLS check
     * done by the four-argument constructor.
     */
    public PreloadSource(String url, int bitrate, int offset, int type, String businessId, String subBusinessId) {
        setUrl(url);
        this.bitrate = bitrate;
        this.offset = offset;
        this.type = type;
        this.businessId = businessId;
        this.subBusinessId = subBusinessId;
    }

    /**
     * Same single-URL form without business tags; here the type argument is overridden to HLS when
     * PlayerFormatUtils.isHLS(url) is true, e.g. new PreloadSource(u, 800, 0, Type.VIDEO) on an
     * HLS URL ends with type 2.
     */
    public PreloadSource(String url, int bitrate, int offset, int type) {
        setUrl(url);
        this.bitrate = bitrate;
        this.offset = offset;
        this.type = type;
        if (PlayerFormatUtils.isHLS(url)) {
            this.type =  Type.HLS;
        }
    }

    /**
     * Flag-only form: bitrate, offset and type stay 0, so getType() returns VIDEO.
     */
    public PreloadSource(String url, boolean isPreloadEnd, boolean isNeedPreload) {
        setUrl(url);
        this.isPreloadEnd = isPreloadEnd;
        this.isNeedPreload = isNeedPreload;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getBusinessId() {
        return businessId;
    }

    public int getOffset() {
        return offset;
    }

    public String getPageFrom() {
        return pageFrom;
    }

    public int getPlayScenario() {
        return playScenario;
    }

    public List<StreamSource> getPreloadSources() {
        return mPreloadSources;
    }

    public int getSelectType() {
        return selectType;
    }

    public String getSubBusinessId() {
        return subBusinessId;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNeedPreload() {
        return isNeedPreload;
    }

    public boolean isPreloadEnd() {
        return isPreloadEnd;
    }

    /**
     * Returns this so the tag can be chained onto construction, e.g. new PreloadSource(u, 800, 0,
     * Type.VIDEO).pageFrom("feed").
     */
    public PreloadSource pageFrom(String pageFrom) {
        this.pageFrom = pageFrom;
        return this;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The URL is passed through PlayerNetManager.checkChangeProtocol before it is stored, so
     * getUrl() returns the checked value rather than the raw argument.
     */
    public void setUrl(String url) {
        this.url = PlayerNetManager.getInstance().checkChangeProtocol(url);
    }

}
