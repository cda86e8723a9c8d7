/*
 * Predicate that decides whether a given URL is accepted.
 */
package app.cdn.request;

import androidx.annotation.NonNull;

public interface CdnUrlFilter {
    boolean accept(@NonNull String url);
}
