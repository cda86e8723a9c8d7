/*
 * Reads three A/B flow-control flags into public booleans, passing false as the default to each
 * check, and logs every value with its key. The constructor reads all three flags and then
 * registers an AbChangeListener that wraps this manager with the shared AbTest instance. A single
 * instance comes from InstanceHolder.
 */
package app.cdn.strategy;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;

import java.util.Objects;

import app.cdn.config.CdnConfig;

public class AbControlManager {

    public boolean openMonitor = false;
    public boolean openMarmot = false;
    public boolean evictClosedConnections = false;

    /**
     * The flags are read before the listener is registered, so they hold values before any change
     * can be delivered.
     */
    public AbControlManager(AbChangeListener abChangeListener) {
        refreshOpenMonitor();
        refreshOpenMarmot();
        refreshEvictClosedConnections();
        AbTest.instance().addAbChangeListener(new AbChangeListener(this));
    }

    public static AbControlManager instance;
    public static boolean initialized;

    public static class InstanceHolder {
        /**
         * Holder idiom: the instance is built on the first access to InstanceHolder.
         */
        public static AbControlManager instance = new AbControlManager(null);
    }

    public final void refreshOpenMonitor() {
        // Throws NullPointerException when the config provider has no reader, and openMonitor
        // keeps its earlier value.
        Objects.requireNonNull(CdnConfig.getProvider().getReader());
        openMonitor = AbTest.instance().isFlowControl("ab_cdn_open_monitor", false);
        Logger.i("Cdn.AbControlManager", "isOpenMonitor:" + openMonitor + ", zeusReportKey:" + "ab_cdn_open_monitor");
    }

    public final void refreshOpenMarmot() {
        Objects.requireNonNull(CdnConfig.getProvider().getReader());
        openMarmot = AbTest.instance().isFlowControl("ab_cdn_open_marmot", false);
        Logger.i("Cdn.AbControlManager", "isOpenMarmot:" + openMarmot + ", marmotReportKey:" + "ab_cdn_open_marmot");
    }

    public final void refreshEvictClosedConnections() {
        evictClosedConnections = AbTest.instance().isFlowControl("ab_enable_evict_closed_connections_6600", false);
        Logger.i("Cdn.AbControlManager", "isEvictClosedConnections:" + evictClosedConnections + ", abKey:" + "ab_enable_evict_closed_connections_6600");
    }
}
