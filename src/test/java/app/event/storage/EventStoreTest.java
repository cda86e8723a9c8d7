package app.event.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.valdanor.pinduoduo.event.EventServiceLoader;
import com.valdanor.pinduoduo.event.model.EventItem;
import com.valdanor.pinduoduo.event.storage.EventStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Events wait on disk, per domain and priority, until a batch of them has been sent.
 */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    private com.valdanor.pinduoduo.event.storage.EventStore store;

    @Before
    public void openStore() throws Throwable {
        // What the host's ServiceProvider (app.bridge.RouteProvider) configures.
        EventServiceLoader.service.application = RuntimeEnvironment.getApplication();
        EventServiceLoader.service.storageClass = EventStore.class;
        EventStorage.INSTANCE = null;
        store = EventStorage.getStorage();
        // Both domains the tests write to are emptied first, so every count covers only rows
        // written by this test.
        offMainThread(() -> {
            store.deleteByCategory("t.example/t.gif");
            store.deleteByCategory("p.example/p.gif");
        });
    }

    private static EventData event(String logId, String url, int priority, long time) {
        EventData event = new EventData();
        event.logId = logId;
        event.url = url;
        event.priority = priority;
        // The event string includes the log id, so no two events share a body.
        event.eventString = "op=click&log_id=" + logId;
        event.time = time;
        return event;
    }

    /**
     * Room refuses the main thread; the store runs on the event database thread in the app.
     */
    private static void offMainThread(Runnable work) throws Throwable {
        // An assertion that fails on the worker would otherwise be lost; it is kept and rethrown
        // on the test thread after join.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        worker.start();
        worker.join();
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    private static List<String> logIds(List<? extends EventItem> items) {
        List<String> ids = new ArrayList<>();
        for (EventItem item : items) {
            ids.add(item.getLogId());
        }
        return ids;
    }

    @Test
    public void eventsAreReadBackInBatchesNewestFirstAndDeletedOnceSent() throws Throwable {
        offMainThread(() -> {
            assertTrue(store instanceof EventStore);
            store.insert(event("a", "t.example/t.gif", 1, 100));
            store.insert(event("b", "t.example/t.gif", 1, 200));
            store.insert(event("c", "t.example/t.gif", 1, 300));
            store.insert(event("d", "t.example/t.gif", 2, 400));
            store.insert(event("e", "p.example/p.gif", 1, 500));
            // The same log id twice is stored once.
            store.insert(event("a", "t.example/t.gif", 1, 600));

            // Six inserts give five rows because the second "a" is not stored.
            assertEquals(5, store.getCount());
            assertEquals(new HashSet<>(Arrays.asList(new Pair<>("t.example/t.gif", 1), new Pair<>("t.example/t.gif", 2), new Pair<>("p.example/p.gif", 1))),
                    store.getPriorities());
            // queryEvents takes category, priority, limit and offset. Limit 2 at offset 0 gives
            // the two newest by time, c (300) and b (200); offset 2 gives a. Because a comes last,
            // the stored a kept time 100, not 600.
            assertEquals(Arrays.asList("c", "b"), logIds(store.queryEvents("t.example/t.gif", 1, 2, 0)));
            assertEquals(Arrays.asList("a"), logIds(store.queryEvents("t.example/t.gif", 1, 2, 2)));

            store.deleteAll(Arrays.asList("c", "b"));
            assertEquals(Arrays.asList("a"), logIds(store.queryEvents("t.example/t.gif", 1, 10, 0)));

            // Only "e" on the other domain is left.
            store.deleteByCategory("t.example/t.gif");
            assertEquals(1, store.getCount());
        });
    }

    @Test
    public void trimDropsTheOldestEvents() throws Throwable {
        offMainThread(() -> {
            for (int i = 1; i <= 5; i++) {
                store.insert(event("t" + i, "t.example/t.gif", 1, i * 10L));
            }

            // Five rows trimmed by 2 drop t1 and t2, the two oldest (times 10 and 20); trimming by
            // 0 then removes nothing.
            store.trim(2);

            assertEquals(3, store.getCount());
            assertEquals(Arrays.asList("t5", "t4", "t3"), logIds(store.queryEvents("t.example/t.gif", 1, 10, 0)));
            store.trim(0);
            assertEquals(3, store.getCount());
        });
    }

    @Test
    public void eventsKeptInMemoryCanBeSavedTogether() throws Throwable {
        offMainThread(() -> {
            store.persistLogs(Arrays.asList(event("m1", "p.example/p.gif", 3, 1), event("m2", "p.example/p.gif", 3, 2)));

            // Both rows from the single call are stored and come back newest first, by time 2 then
            // 1.
            assertEquals(Arrays.asList("m2", "m1"), logIds(store.queryEvents("p.example/p.gif", 3, 10, 0)));
        });
    }

    @Test
    public void anEmptyStoreHasNoPriorities() throws Throwable {
        offMainThread(() -> {
            // Whatever rows remain are deleted by log id; a store with no rows gives null
            // priorities, not an empty set.
            store.deleteAll(new ArrayList<>(logIdsOfEverything()));
            assertNull(store.getPriorities());
        });
    }

    private List<String> logIdsOfEverything() {
        List<String> ids = new ArrayList<>();
        if (store.getPriorities() != null) {
            for (Pair<String, Integer> pair : store.getPriorities()) {
                // At most 1000 rows are read per domain and priority.
                ids.addAll(logIds(store.queryEvents(pair.first, pair.second, 1000, 0)));
            }
        }
        return ids;
    }
}
