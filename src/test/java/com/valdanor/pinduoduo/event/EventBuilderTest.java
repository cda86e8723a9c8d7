package com.valdanor.pinduoduo.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mmkv.MMKV;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.event.dispatch.EventDispatcher2;
import com.valdanor.pinduoduo.event.dispatch.EventRequest;
import com.valdanor.pinduoduo.event.dispatch.EventResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.KvStore;

/**
 * Events the app builds are kept and then sent together, '$'-joined, to the stats host over https.
 * The request itself (EventRequestHandler) is tested on its own; here the handler only records.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBuilderTest {

    private final List<EventRequest> sent = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        // what the app's start does
        CommandCommands.application = RuntimeEnvironment.getApplication();
        Foundation.init(RuntimeEnvironment.getApplication(), () -> "test-device");
        KvStore.sDefault = MMKV.mmkvWithID("event_test", MMKV.MULTI_PROCESS_MODE);
        EventDispatcher2.eventHandler = (request, callback) -> {
            sent.add(request);
            callback.onResponse(new EventResponse(200, "{\"success\":true}"));
        };
    }

    @Test
    public void eventsAreSentTogetherToTheStatsHost() throws InterruptedException {
        new EventBuilder().put("op", "click").pageElSn(4859717).send();
        new EventBuilder().put("op", "impr").pageElSn(4859718).send();

        for (int i = 0; i < 120 && together() == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(20);
        }

        // Events left over from other tests of this process may go in a batch of their own.
        EventRequest request = together();
        assertTrue(String.valueOf(sent.size()), request != null);
        assertTrue(request.eventName, request.eventName.matches("https://[^/:]+/t\\.gif"));
    }

    /** The request that carries both events, '$'-joined, if one was sent. */
    private EventRequest together() {
        synchronized (sent) {
            for (EventRequest request : sent) {
                String[] events = request.eventTag.split("\\$");
                boolean click = false;
                boolean impr = false;
                for (String event : events) {
                    click |= event.contains("page_el_sn=4859717");
                    impr |= event.contains("page_el_sn=4859718");
                }
                if (click && impr) {
                    return request;
                }
            }
        }
        return null;
    }
}
