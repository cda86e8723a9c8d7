package com.valdanor.app_upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PddActivityThread;
import android.content.Context;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.common.notification.ChannelCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Telling the user about the upgrade download: the helper makes its channel once the channel
 * creator allows it, then posts the finished or failed download under the download's id.
 */
@RunWith(RobolectricTestRunner.class)
public class IrisNotificationHelperTest {

    private NotificationManager manager;

    /** A channel creator that allows channels only when told to. */
    private static final class TestChannelCreator implements ChannelCreator {
        /**
         * Fixed at construction: a test swaps the whole creator to change the answer.
         */
        final boolean allowed;

        TestChannelCreator(boolean allowed) {
            this.allowed = allowed;
        }

        @Override
        public boolean canCreateChannel(@NonNull NotificationManager notificationManager) {
            return allowed;
        }

        @Override
        public void createChannel(@NonNull NotificationManager notificationManager,
                                  @NonNull NotificationChannel channelConfig, String notificationBadge) {
            // Creates the channel directly. notificationBadge is ignored.
            notificationManager.createNotificationChannel(channelConfig);
        }
    }

    @Before
    public void setUp() {
        PddActivityThread.application = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The helper is a singleton. Clearing it makes each getInstance run set-up with that
        // test's channel creator.
        IrisNotificationHelper.instance = null;
    }

    @After
    public void tearDown() {
        IrisNotificationHelper.instance = null;
        // The creator is static state, so it is cleared to keep it from reaching other tests.
        CommandCommands.channelCreator = null;
        PddActivityThread.application = null;
    }

    @Test
    public void finishedDownloadIsShownOnItsChannel() {
        CommandCommands.channelCreator = new TestChannelCreator(true);

        IrisNotificationHelper helper = IrisNotificationHelper.getInstance();
        // ready is already set when getInstance returns, because the creator allowed the channel.
        assertTrue(helper.ready.get());
        assertNotNull(manager.getNotificationChannel("IrisNotification"));

        helper.showDownloadComplete("Shop 7.1.0", 42);

        // The notification is posted under the download id passed in.
        Notification shown = shadowOf(manager).getNotification(42);
        assertNotNull(shown);
        assertEquals("IrisNotification", shown.getChannelId());
        assertEquals("Shop 7.1.0", shadowOf(shown).getContentTitle().toString());
        // The text is the helper's fixed completion message.
        assertEquals("下载完成", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void failedDownloadShowsTheErrorUnderTheSameId() {
        CommandCommands.channelCreator = new TestChannelCreator(true);
        IrisNotificationHelper helper = IrisNotificationHelper.getInstance();
        helper.showDownloadComplete("Shop 7.1.0", 42);

        helper.showDownloadFailed("Shop 7.1.0", 42, "存储空间不足");

        // The failure replaces the finished notice under the same id, so only one is shown.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getNotification(42);
        // The given error becomes the notification's text.
        assertEquals("存储空间不足", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void nothingIsShownWhileTheChannelIsRefused() {
        CommandCommands.channelCreator = new TestChannelCreator(false);

        IrisNotificationHelper helper = IrisNotificationHelper.getInstance();
        // While the creator refuses, ready stays false and messages are dropped.
        assertFalse(helper.ready.get());
        helper.showDownloadComplete("Shop 7.1.0", 42);

        assertNull(manager.getNotificationChannel("IrisNotification"));
        assertEquals(0, shadowOf(manager).size());
        // Each dropped message retries the set-up, so the helper is ready once channels are allowed.
        CommandCommands.channelCreator = new TestChannelCreator(true);
        helper.showDownloadComplete("Shop 7.1.0", 42);
        assertTrue(helper.ready.get());
    }
}
