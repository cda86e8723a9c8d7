package gallery.config;

import app.loading.LoadingViewHolder;

/**
 * {@link PlayConfigHolder} 持有一个 {@link LoadingViewHolder}。
 */
public class PlayConfigHolder {
    /**
     * Created eagerly, so config is non-null unless it is reassigned.
     */
    public LoadingViewHolder config = new LoadingViewHolder();
}
