package app.cdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.iris.util.DownloadManager;
import app.net.dns.DefaultHostPolicy;
import app.net.dns.HostResolver;
import iris.cdn.ConnectionFactory;
import okhttp3.Response;

/**
 * A CDN fetch as the download engine makes it (ConnectionFactory builds the fetchers), under the
 * built-in strategy; every host name resolves to this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CdnClientTest {

    /**
     * Synchronized because the server's handler threads add to it while the test thread reads.
     */
    private final List<String> hosts = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port. Every URL carries it, so redirected hosts reach this server
        // too.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            hosts.add(host);
            byte[] reply = ("image from " + host).getBytes(StandardCharsets.UTF_8);
            // Hosts starting with "avatar." fail with 502. "avatar-b." does not match, so the
            // backup answers 200.
            int code = host.startsWith("avatar.") ? 502 : 200;
            exchange.sendResponseHeaders(code, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        port = server.getAddress().getPort();

        Context app = RuntimeEnvironment.getApplication();
        // Every name resolves to loopback, vendor and backup domains alike.
        HostResolver local = host -> Collections.singletonList(InetAddress.getByName("127.0.0.1"));
        DownloadManager.strategy = new DefaultHostPolicy() {
            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public HostResolver getResolver() {
                return local;
            }
        };
        // Cleared alongside the strategy so each test starts without a shared client.
        ConnectionFactory.sharedClient = null;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private CdnClient client() {
        CdnClient.Builder builder = new CdnClient.Builder();
        builder.context = RuntimeEnvironment.getApplication();
        builder.businessType = "image";
        builder.dataFetcherBuilder = new ConnectionFactory();
        return new CdnClient(builder);
    }

    @Test
    public void anImageHostIsRedirectedToItsRouteAndAWeightedVendorDomain() {
        DataFetchTask task = client().createTask("http://t00img.shopimg.example:" + port + "/a.jpg", null);

        assertEquals("https://img.picstore.example:" + port + "/a.jpg", task.redirectUrl);
        // The vendor domain is picked by weight, so only its shape is checked: img-1 to img-4.
        assertTrue(task.fetchUrl, task.fetchUrl.matches("https://img-[1-4]\\.picstore\\.example:" + port + "/a\\.jpg"));
    }

    @Test
    public void aFailingDomainFallsBackToItsBackupDomain() throws Exception {
        DataFetchTask task = client().createTask("http://avatar.picstore.example:" + port + "/b.jpg", null);
        assertEquals("http://avatar.picstore.example:" + port + "/b.jpg", task.fetchUrl);

        Response response = task.fetch();

        assertEquals(200, response.code());
        assertEquals("image from avatar-b.picstore.example:" + port, response.body().string());
        // Exactly two requests: the failing domain first, then its backup.
        assertEquals(2, hosts.size());
        assertTrue(hosts.get(0).startsWith("avatar.picstore.example"));
    }
}
