/*
 * Sets the network manager's current proxy address as the preloader's "http_proxy" IO-manager
 * option, then flushes options under the business config's ID. InitPreloaderTask queues it through
 * runWhenReady, so a preloader exists when it runs.
 */
package player.preload;

import android.text.TextUtils;

import com.media.tronplayer.net.PlayerNetManager;
import com.media.tronplayer.preload.TronPreloader;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;

public final class ProxyUpdateTask implements Runnable {
    public final PlayerPreloadManager manager;

    @Override
    public final void run() {
        PlayerPreloadManager manager = this.manager;
        String proxyAddr = PlayerNetManager.getInstance().getProxyAddr();
        if (!TextUtils.isEmpty(proxyAddr)) {
            manager.applyOption(new PlayerOption("http_proxy", TronPreloader.PreloadOptionType.OPTION_IO_MANAGER, proxyAddr));
        }
        // The flush runs even when the address is empty and no option was set here.
        manager.preloader.flushOption(manager.businessConfig.getConfigID());
    }

    public ProxyUpdateTask(PlayerPreloadManager playerPreloadManager) {
        this.manager = playerPreloadManager;
    }
}
