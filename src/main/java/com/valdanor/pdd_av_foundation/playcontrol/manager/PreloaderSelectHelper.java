/*
 * A list of candidate BitStreams that starts holding the current stream, which is also kept as
 * curBitStream, alongside the PreloaderApi it is given.
 */
package com.valdanor.pdd_av_foundation.playcontrol.manager;

import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream;

import java.util.ArrayList;

public class PreloaderSelectHelper extends ArrayList<BitStream> {
    public final PreloaderApi preloaderApi;


    public PreloaderSelectHelper(PreloaderApi api, BitStream cur) {
        preloaderApi = api;
        // 透传当前
        this.curBitStream = cur;
        // The list starts with exactly one element, cur, even when cur is null.
        this.add(cur);
    }

    public final BitStream curBitStream;
}
