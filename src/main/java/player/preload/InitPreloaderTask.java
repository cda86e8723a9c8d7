/*
 * Creates the manager's preloader on the preloader executor and registers its cache and state
 * callbacks. If the native preloader reports it is initialized, the task then configures it. It
 * loads a base business config and overlays options for the device performance tier. It applies
 * each Tron option, or the option's experiment replacement, plus an IPv6 flag, and flushes them
 * under the config ID. Finally it subscribes the manager to network changes, queues a proxy update
 * and replays any callback-enable request saved while no preloader existed.
 */
package player.preload;

import android.text.TextUtils;

import com.media.tronplayer.net.PlayerDNSProxy;
import com.media.tronplayer.net.PlayerNetManager;
import com.media.tronplayer.preload.TronPreloader;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.media.tronplayer.util.TronNativeUtils;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.BusinessConfig;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.obtedor.util.PapmUtils;
import app.shell.NetworkShell;

import java.util.List;

public final class InitPreloaderTask implements Runnable {
    public final PlayerPreloadManager manager;

    @Override
    public final void run() {
        PlayerPreloadManager manager = this.manager;
        // Assigned before the isInited check, so tasks later passed through runWhenReady pass
        // InitCheckTask's null check even when isInited returns false.
        manager.preloader = new TronPreloader();
        TronPreloader.setTronPreloadCallback(new PreloadCacheCallback(manager));
        TronPreloader.setIPreloadStateCallback(new PreloadStateCallback(manager));
        if (manager.preloader.isInited()) {
            manager.businessConfig = PapmUtils.getBusinessConfig("*", "*", 0, "");
            TronNativeUtils.ModelPerformanceLevel level = TronNativeUtils.getModelPerformanceLevel();
            if (level != TronNativeUtils.ModelPerformanceLevel.UnKnown) {
                // Overlay the options tuned for this device's performance level
                BusinessConfig modelConfig = PapmUtils.getBusinessConfig("*", "*", 0,
                        level == TronNativeUtils.ModelPerformanceLevel.Low ? "_low_model"
                        : level == TronNativeUtils.ModelPerformanceLevel.Medium ? "_medium_model"
                        : "_high_model");
                // Device-tier options overwrite the base options; this is skipped when there is no
                // base or no device-tier config.
                BusinessConfig baseConfig = manager.businessConfig;
                if (baseConfig != null && modelConfig != null) {
                    baseConfig.coverOptions(modelConfig.getOriginalTronOptions());
                }
            }
            BusinessConfig config = manager.businessConfig;
            if (config != null) {
                List<PlayerOption> tronOptions = config.getTronOptions();
                if (tronOptions != null) {
                    for (PlayerOption option : tronOptions) {
                        // An option enabled by an experiment may carry a replacement option
                        boolean useReplacement = !TextUtils.isEmpty(option.abKey)
                                ? InnerPlayerGreyUtil.isFlowControl(option.abKey, false)
                                : !TextUtils.isEmpty(option.ab3Key) && InnerPlayerGreyUtil.isAB(option.ab3Key, false);
                        // abKey takes precedence: when it is non-empty it alone decides, and
                        // ab3Key is consulted only when abKey is empty. If no replacement option
                        // is attached, the original option is applied.
                        if (useReplacement) {
                            PlayerOption replacement = option.option;
                            if (replacement != null) {
                                manager.applyOption(replacement);
                                continue;
                            }
                        }
                        manager.applyOption(option);
                    }
                    // Reached only when the config has an options list. Without a list, neither
                    // the IPv6 flag nor this flush happens here.
                    if (PlayerDNSProxy.isEnableIPV6()) {
                        manager.applyOption(new PlayerOption("enable_ipv6", TronPreloader.PreloadOptionType.OPTION_TCP_CACHE, Long.valueOf(1L)));
                    }
                    // Flushes every option set above in one call, tagged with the active config's
                    // ID.
                    manager.preloader.flushOption(config.getConfigID());
                }
            }
            PlayerLogger.i("PlayerPreloadManager", "", "registerNetworkChange");
            NetworkShell networkShell = NetworkShell.getInstance();
            networkShell.ensureService();
            networkShell.registerNetworkChange(manager);
            // Posted, not run inline, because runWhenReady goes through the executor. The proxy
            // update therefore runs after this task returns.
            manager.runWhenReady(new ProxyUpdateTask(manager));
            if (InnerPlayerGreyUtil.isAB("ab_player_update_net_launch_6020", false)) {
                PlayerNetManager.getInstance().updateNetChanged();
            }
            // -1 means nothing was recorded. A 0 or 1 is a request EnableCallbackTask could not
            // apply earlier, replayed now that the preloader exists.
            if (manager.preloadCallbackState >= 0) {
                manager.runWhenReady(new EnableCallbackTask(manager, manager.preloadCallbackState == 1));
            }
        }
    }

    public InitPreloaderTask(PlayerPreloadManager playerPreloadManager) {
        this.manager = playerPreloadManager;
    }
}
