/*
 * Factory contract returning a non-null CdnFetcher from build.
 */
package app.cdn.request;

import androidx.annotation.NonNull;

public interface CdnFetcherBuilder {
    /**
     * 构建具体的Fetcher
     *
     * @return fetcher
     */
    @NonNull
    CdnFetcher build();
}
