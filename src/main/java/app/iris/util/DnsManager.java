package app.iris.util;

import androidx.annotation.NonNull;

import app.net.dns.HostPolicy;

import download.core.IrisLog;

import java.util.ArrayList;

/**
 * Dns manager which gets its result from the download strategy.
 */
public class DnsManager {

  /**
   * Used when the strategy is missing or returns null, so getDns never returns null.
   */
  public static final DnsResult DEFAULT_DNS = new DnsResult ();
  public static DnsResult dns;

  /**
   * Get dnsResult from {@link HostPolicy}, or the default one when there is none.
   *
   * @return {@link DnsResult}
   */
  @NonNull
  public static DnsResult getDns() {
    // Double-checked lazy init under the DownloadManager class lock; dns is not volatile.
    if (dns == null) {
      synchronized (DownloadManager.class) {
        if (dns == null) {
          DnsResult result = null;
          // The result is set once and never refreshed, even if the strategy appears later.
          HostPolicy strategy = DownloadManager.getStrategy ();
          if (strategy != null) {
            result = strategy.getListener ();
          } else {
            IrisLog.error ("Iris.DownloadManager", "getDNS: Strategy is null.");
          }
          if (result == null) {
            dns = DEFAULT_DNS;
          } else {
            dns = result;
          }
        }
      }
    }

    return dns;
  }

  /**
   * Result supplied by the strategy.
   */
  public static class DnsResult {

    /**
     * The lists created here are not kept, so this constructor sets no state.
     */
    public DnsResult() {
      new ArrayList<> ();
      new ArrayList<> ();
      new ArrayList<> ();
    }
  }
}
