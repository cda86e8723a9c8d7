package com.valdanor.pinduoduo.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valdanor.pinduoduo.event.dispatch.EventRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Events the app builds are kept and then sent together, '$'-joined, to the stats host over https.
 * The request itself (EventRequestHandler) is tested on its own; here the handler only records.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBuilderTest {

    @Test
    public void eventsAreSentTogetherToTheStatsHost() {
        SentEvents events = new SentEvents("event_test");
        new EventBuilder().put("op", "click").pageElSn(4859717).send();
        new EventBuilder().put("op", "impr").pageElSn(4859718).send();

        // Events left over from other tests of this process may go in a batch of their own.
        EventRequest request = events.await(sent -> together(sent.eventTag.split("\\$")));
        assertTrue(String.valueOf(events.getRequests().size()), request != null);
        assertTrue(request.eventName, request.eventName.matches("https://[^/:]+/t\\.gif"));
    }

    @Test
    public void eventsOfOneInstallationCarryOneInstallToken() {
        SentEvents events = new SentEvents("event_token_test");
        new EventBuilder().put("op", "click").pageElSn(4859721).send();
        new EventBuilder().put("op", "click").pageElSn(4859722).send();

        EventRequest first = events.await(sent -> sent.eventTag.contains("page_el_sn=4859721"));
        EventRequest second = events.await(sent -> sent.eventTag.contains("page_el_sn=4859722"));
        assertNotNull(first);
        assertNotNull(second);
        assertEquals(installToken(first.eventTag, 4859721), installToken(second.eventTag, 4859722));
    }

    /** The install_token of the event with this element sn. */
    private static String installToken(String eventTag, int pageElSn) {
        for (String event : eventTag.split("\\$")) {
            if (event.contains("page_el_sn=" + pageElSn)) {
                return event.replaceAll(".*install_token=([^&]*).*", "$1");
            }
        }
        return null;
    }

    /** Whether both events are in one request. */
    private static boolean together(String[] events) {
        boolean click = false;
        boolean impr = false;
        for (String event : events) {
            click |= event.contains("page_el_sn=4859717");
            impr |= event.contains("page_el_sn=4859718");
        }
        return click && impr;
    }
}
