/*
 * Keeps the URL with true when its host is enabled for the scene. Otherwise it asks
 * StrategyManager for a backup URL and returns that only when its flag is true; in every other
 * case it returns false with the original URL. No state is kept.
 */
package app.cdn.interceptor;

import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.cdn.strategy.FetcherRecordManager;
import app.cdn.strategy.StrategyManager;

public class HostMatchInterceptor implements Interceptor {

    @NonNull
    @Override
    public Pair<Boolean, String> intercept(@NonNull String scene, @NonNull String url, @NonNull String reqDomain) {
        String host = PlaybackStateCompatApi21.getHost(url);
        if (FetcherRecordManager.checkDomainEnabled(scene, host)) {
            return new Pair<>(true, url);
        }
        //回溯机制，获取备用链接
        Pair<Boolean, String> map = StrategyManager.getInstance().getBackupUrl(scene, url, host, null, reqDomain);
        if ((boolean)map.first) {
            return map;
        }else {
            return new Pair<>(false, url);
        }
    }
}
