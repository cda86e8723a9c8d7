package com.valdanor.basiccomponent.titan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TitanPushDispatcherTest {

    /**
     * A push goes to the handlers of its own business type, on the main thread for a handler that
     * asked for it; a type with no handler, or whose handler was unregistered, takes no push.
     */
    @Test
    public void pushesGoToTheHandlersOfTheirType() {
        // The handler may append from a thread other than the test's, so the list has to take
        // concurrent adds.
        List<String> received = new CopyOnWriteArrayList<>();
        TitanPushHandlerDelegate handler = new TitanPushHandlerDelegate(msg ->
                received.add(msg.msgBody + " on main " + (Looper.myLooper() == Looper.getMainLooper())));
        handler.setDispatchInMainThread(true);
        int handlerId = TitanPushDispatcher.registerHandler(501, handler);

        // A type with no registered handler is reported as unhandled (false), and no handler sees
        // the push.
        assertFalse(TitanPushDispatcher.handleMessage(502, new TitanPushMessage(502, 0, "m0", "other type")));
        assertTrue(TitanPushDispatcher.handleMessage(501, new TitanPushMessage(501, 0, "m1", "hello")));
        // The main-thread handler's delivery runs only once the main looper is idled, so the list
        // is checked after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("hello on main true"), received);

        TitanPushDispatcher.unregisterHandler(501, handlerId);
        // Once unregistered, the type counts as unhandled again. Idling delivers nothing more, so
        // the count stays at one.
        assertFalse(TitanPushDispatcher.handleMessage(501, new TitanPushMessage(501, 0, "m2", "late")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
