/*
 * Holds one candidate stream (URL, bitrate, offset) inside a PreloadSource list. Like
 * PreloadSource, it stores the URL only after PlayerNetManager.checkChangeProtocol has processed
 * it.
 */
package com.media.tronplayer.preload;

import com.media.tronplayer.net.PlayerNetManager;

import app.util.StringHelper;

public class StreamSource {

    private String url;
    private int bitrate;
    private int offset;

    public StreamSource(String url, int bitrate, int offset) {
        setUrl(url);
        this.bitrate = bitrate;
        this.offset = offset;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getOffset() {
        return offset;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Also called by the constructor, so every stored URL has gone through checkChangeProtocol.
     */
    public void setUrl(String url) {
        this.url = PlayerNetManager.getInstance().checkChangeProtocol(url);
    }

    @Override
    public String toString() {
        // The literal pieces lay out text of the form StreamSource{url='…', bitrate=…, offset=…},
        // with the StringHelper calls adding the values between them.
        StringBuilder builder = StringHelper.builderFrom("StreamSource{url='");
        StringHelper.appendChar(builder, url, '\'', ", bitrate=");
        return StringHelper.appendIntChar(builder.append(bitrate).append(", offset="), offset, '}');
    }
}
