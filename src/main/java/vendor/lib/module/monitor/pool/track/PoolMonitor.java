package vendor.lib.module.monitor.pool.track;

/**
 * Watches a thread pool for the monitoring module.
 */
public interface PoolMonitor {
}
