/*
 * Takes the host from the URL and passes it to StrategyManager.getIpUrl, returning that result
 * unchanged; no state is kept.
 */
package app.cdn.interceptor;

import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.cdn.strategy.StrategyManager;

public class FallbackInterceptor implements Interceptor {

    @NonNull
    @Override
    public Pair<Boolean, String> intercept(@NonNull String scene, @NonNull String url, @NonNull String reqDomain) {

        String host = PlaybackStateCompatApi21.getHost(url);
        return StrategyManager.getInstance().getIpUrl(url, host, null, reqDomain);
    }
}
