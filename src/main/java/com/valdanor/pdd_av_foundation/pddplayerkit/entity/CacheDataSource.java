package com.valdanor.pdd_av_foundation.pddplayerkit.entity;

/**
 * A data source whose url the player core plays through its cache (url type 1, so the source
 * module sets the core's use_cache option).
 */
public class CacheDataSource extends DataSource {

    public CacheDataSource(String url) {
        super(url);
        // Set after the base constructor, so it overrides whatever url type the base class gives.
        urlType = 1;
    }
}
