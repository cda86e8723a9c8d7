/*
 * Picks, for each URL, either a CDN-backed connection or a plain OkHttp connection. It also acts
 * as the fetcher builder the CDN client calls, so CDN fetches run on the same shared OkHttpClient.
 * That client is built lazily, once, under a class-level lock. It speaks HTTP/1.1 only and, when
 * an experiment flag allows it, resolves hosts through the host policy's resolver. The CdnClient
 * is likewise created once, on first demand, with this factory as its fetcher builder.
 */
package iris.cdn;

import android.content.Context;

import androidx.annotation.NonNull;

import app.cdn.CdnClient;
import app.cdn.request.CdnFetcher;
import app.cdn.request.CdnFetcherBuilder;
import app.iris.util.DownloadManager;
import app.iris.util.IrisUtils;
import app.net.dns.HostPolicy;
import app.net.dns.HostResolver;
import com.valdanor.basiccomponent.irisinterface.downloader.IrisConnectType;
import com.valdanor.core.ab.AbTest;
import download.core.IrisLog;
import download.core.connection.DownloadConnection;
import download.core.connection.OkHttpConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class ConnectionFactory implements DownloadConnection.Factory, CdnFetcherBuilder {

    public volatile static OkHttpClient sharedClient;

    public volatile CdnClient cdnEngine;

    @NonNull
    public static OkHttpClient getSharedClient() {
        // Double-checked locking on a volatile field: most calls return without locking, and only
        // the first builder inside the lock creates the client.
        if (sharedClient == null) {
            synchronized (ConnectionFactory.class) {
                if (sharedClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // The flag defaults to on. A custom DNS is installed only when both the
                    // strategy and its resolver are non-null; otherwise OkHttp keeps its default
                    // system lookup.
                    if (AbTest.instance().isFlowControl("ab_get_ip_by_http_dns_5490",true)) {
                        HostResolver dns = null;
                        HostPolicy strategy = DownloadManager.getStrategy();
                        if (strategy != null) {
                            dns = strategy.getResolver();
                        } else {
                            IrisLog.error("Iris.DownloadManager", "getDNS: Strategy is null.");
                        }
                        if (dns != null) {
                            builder.dns(new DnsAdapter(dns));
                        }
                    }

                    // Limiting protocols to HTTP/1.1 stops OkHttp from negotiating HTTP/2 for any
                    // request on this client.
                    builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));

                    sharedClient = builder.build();
                }
            }
        }
        return sharedClient;
    }

    @NonNull
    public DownloadConnection openConnection(@NonNull String url, int connectionType) throws IOException {

        IrisLog.error("Iris.ConnectionFactory","url:" + url + " connectionType:" + connectionType);

        // The CDN path needs three things: a CDN connection type, an available context, and a host
        // policy that reports the URL's host as blocked. If any of these fails, the URL falls
        // through to plain OkHttp.
        if (connectionType == IrisConnectType.CDN.value) {
            Context context = DownloadManager.getContext();
            if (context != null) {
                String host = IrisUtils.getHost(url);
                boolean isBlockHost = false;
                HostPolicy strategy = DownloadManager.getStrategy();
                if (strategy != null) {
                    isBlockHost = strategy.blockHost(host);
                } else {
                    IrisLog.error("Iris.DownloadManager", "isHostSupportCDN: Strategy is null.");
                }
                if (isBlockHost) {
                    IrisLog.error("Iris.ConnectionFactory","cover with cdn, url:" + url);
                    if (cdnEngine == null) {
                        // This uses the same class monitor as shared-client creation, so the two
                        // lazy initialisations never run at the same time.
                        synchronized (ConnectionFactory.class) {
                            if (cdnEngine == null) {
                                CdnClient.Builder builder = new CdnClient.Builder();
                                // CdnConnection.execute calls the client's
                                // dataFetcherBuilder.build(), which lands in build() below.
                                builder.dataFetcherBuilder = this;
                                builder.businessType = "iris";
                                builder.context = context;
                                cdnEngine = new CdnClient(builder);
                            }
                        }
                    }
                    CdnConnection cdnConnection = new CdnConnection(cdnEngine, url);
                    return cdnConnection;
                }
            }

            IrisLog.error("Iris.ConnectionFactory","host not hit config.");
            return new OkHttpConnection(getSharedClient(), url);
        }

        IrisLog.error("Iris.ConnectionFactory","use okhttp to connect.");
        return new OkHttpConnection(getSharedClient(), url);
    }

    @NonNull
    @Override
    public CdnFetcher build() {
        // Every fetch gets its own executor, so each one tracks and cancels only its own Call.
        return new CdnCallExecutor(getSharedClient());
    }

    /**
     * Lets OkHttp resolve hostnames through the host policy's resolver. Results and
     * UnknownHostException pass through unchanged.
     */
    public static class DnsAdapter implements Dns {

        public final @NonNull HostResolver dnsStrategy;

        public DnsAdapter(@NonNull HostResolver dnsStrategy) {
            this.dnsStrategy = dnsStrategy;
        }

        @NonNull
        @Override
        public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
            return dnsStrategy.lookup(hostname);
        }
    }
}
