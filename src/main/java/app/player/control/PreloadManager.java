/*
 * Holds the active preload strategy behind a static volatile instance field. The constructor reads
 * several flags and configuration values and then installs DefaultPreloadStrategy.
 */
package app.player.control;

import androidx.annotation.NonNull;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_foundation.playcontrol.manager.PreloaderApi;

import app.shell.FlowControlShell;
import app.shell.MessageCenterShell;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class PreloadManager {
    /**
     * Non-null by contract; the constructor sets it before returning.
     */
    @NonNull
    public PreloadStrategy strategy;

    /**
     * Volatile, so an instance published from one thread is seen fully built by other threads.
     */
    public static volatile PreloadManager instance;

    public PreloadManager() {
        new AtomicBoolean(false);
        FlowControlShell.getInstance().isFlowControl("ab_enable_schedule_http_dns_5720", false);

        InnerPlayerGreyUtil.isAB("ab_disable_preload_all_6300", false);

        MessageCenterShell messageCenter = MessageCenterShell.getInstance();
        Arrays.asList("app_go_to_back");
        messageCenter.reportMissingImpl();

        strategy = new DefaultPreloadStrategy();
        long ignoreSpaceDuration = PreloaderApi.ignoreSpaceDuration;
    }
}
