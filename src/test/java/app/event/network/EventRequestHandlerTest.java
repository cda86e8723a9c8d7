package app.event.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdanor.pinduoduo.event.dispatch.EventRequest;
import com.valdanor.pinduoduo.event.dispatch.EventResponse;
import com.valdanor.pinduoduo.event.dispatch.MainThreadCallback;
import com.valdanor.pinduoduo.reporting.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A batch of events ("$"-joined) is posted to its domain, and the answer comes back on the event
 * thread.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRequestHandlerTest {

    private LocalServer server;

    @Before
    public void startServer() throws IOException {
        // The server gives this same body to every request, so the body assertion below can be
        // exact.
        server = new LocalServer(request -> "{\"success\":true}");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private EventResponse send(String url, String logs) throws InterruptedException {
        // The callback runs on another thread; the latch and atomic references carry its answer
        // back to the test thread.
        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<EventResponse> response = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        new EventRequestHandler().handle(new EventRequest(url, logs, new HashMap<>(), false), new MainThreadCallback(answer -> {
            response.set(answer);
            thread.set(Thread.currentThread());
            answered.countDown();
        }));
        // A bounded wait makes a lost answer fail the test instead of hanging it.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // The answer must arrive off the test thread; the thread's name is the failure message.
        assertTrue(thread.get().getName(), thread.get() != Thread.currentThread());
        return response.get();
    }

    @Test
    public void aBatchIsPostedAndTheAnswerComesBack() throws InterruptedException {
        String logs = "op=click&page_sn=10001$op=impr&page_sn=10002";

        EventResponse response = send(server.url("/t.gif"), logs);

        assertEquals(200, response.code);
        assertEquals("{\"success\":true}", response.body);
        assertEquals(1, server.requests.size());
        // The "$"-joined batch is sent as the request body unchanged.
        assertEquals(logs, server.requests.get(0).text());
        assertTrue(server.requests.get(0).contentType.startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void anUnreachableDomainAnswersWithAnEmptyResponse() throws InterruptedException {
        String url = server.url("/t.gif");
        // Stopping the server before the send makes the connection fail, and the answer then
        // carries code 0.
        server.stop();

        EventResponse response = send(url, "op=click");

        assertEquals(0, response.code);
    }
}
