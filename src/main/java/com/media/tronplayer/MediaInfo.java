/*
 * Mutable holder with public fields for the player name, the video and audio decoders with their
 * implementations, and metadata. The empty constructor leaves every field null.
 */
package com.media.tronplayer;

public class MediaInfo {
    public String mMediaPlayerName;

    public String mVideoDecoder;
    public String mVideoDecoderImpl;

    public String mAudioDecoder;
    public String mAudioDecoderImpl;

    public TronMediaMeta mMeta;

    public MediaInfo() {

    }
}
