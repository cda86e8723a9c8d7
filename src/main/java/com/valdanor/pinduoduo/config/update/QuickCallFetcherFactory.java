/*
 * Returns a new QuickCallFetcher on every build call, so CDN fetches go through QuickCall.
 */
package com.valdanor.pinduoduo.config.update;

import app.cdn.request.CdnFetcher;
import app.cdn.request.CdnFetcherBuilder;

public class QuickCallFetcherFactory implements CdnFetcherBuilder {
    @Override
    public CdnFetcher build() {
        return new QuickCallFetcher();
    }
}
