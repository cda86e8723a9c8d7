package com.media.tronplayer.misc;

/**
 * One track (video, audio or timed text) of the media the player has opened.
 */
public interface ITrackInfo {
}
