/*
 * Checks that GalrovelNotifier fetches push messages from the server and posts one notification
 * per message. Each test starts a fresh StandInServer and activity and reads posted notifications
 * through the NotificationManager shadow. A notification's tap intent is recovered from its
 * PendingIntent so that its VIEW action and URL can be compared. The last test also runs the demo
 * MainActivity, which starts the notifier itself and posts two fixed notifications from its
 * button.
 */
package com.galrovel.android.sdk.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Loopers.idleUntil;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

    private static final String PUSH = "/notify/messages.php";
    private StandInServer server;
    private Activity activity;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow keeps the notifications posted so far, keyed by id, for the assertions.
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into "null" instead of throwing, so a mismatch
        // shows up as a failed comparison.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private static String tapUrl(Notification n) {
        // Every notification must open its URL with ACTION_VIEW when tapped.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        return tap.getDataString();
    }

    @Test
    public void pushMessagesBecomeNotifications() throws Exception {
        // The first message turns on sound and leaves shake off; the message's "id" becomes the
        // notification id, so the two are fetched as 7 and 8.
        server.answer(PUSH, 200, "[{\"id\":\"7\",\"type\":\"2\",\"title\":\"Update\",\"msg\":\"New level\",\"icon\":\"-\","
                + "\"url\":\"http://files.example/game.apk\",\"issong\":\"1\",\"isshake\":\"0\",\"isremove\":\"1\"},"
                + "{\"id\":\"8\",\"type\":\"1\",\"title\":\"Hello\",\"msg\":\"Come back\",\"icon\":\"-\",\"url\":\"http://news.example/\"}]");
        // Messages arrive asynchronously, so the test waits until both are posted.
        GalrovelNotifier.startWork(activity);
        idleUntil(() -> notifications.size() == 2);
        Notification download = notifications.getNotification(7);
        assertEquals("Update", text(download, Notification.EXTRA_TITLE));
        assertEquals("New level", text(download, Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_SOUND, download.defaults);
        assertEquals("http://files.example/game.apk", tapUrl(download));
        assertEquals("Come back", text(notifications.getNotification(8), Notification.EXTRA_TEXT));
        // The notifier must also create the "galrovel_notify" channel.
        assertNotNull(((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("galrovel_notify"));
    }

    @Test
    public void failedRequestOrEmptyListPostsNone() throws Exception {
        // The first run has no answer set for the push path, so its request fails; an application
        // context is accepted as well as an activity.
        GalrovelNotifier.startWork(activity.getApplicationContext());
        server.answer(PUSH, 200, "[]");
        GalrovelNotifier.startWork(activity);
        // Waiting for both requests and then pausing and idling lets any late posting happen
        // before zero is asserted.
        server.await(PUSH, 2);
        Thread.sleep(300);
        idleUntil(() -> true);
        assertEquals(0, notifications.size());
    }

    @Test
    public void demoScreenStartsTheNotifierAndItsButtonPostsBoth() throws Exception {
        server.answer("/icon/13975590401397202388139626262772.png", 200, "picture");
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating the demo screen alone sends exactly one push request.
        assertEquals(1, server.await(PUSH, 1).size());
        ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The download notification is read straight after the click with no idling, so it is
        // posted synchronously.
        Notification download = notifications.getNotification(1166);
        assertEquals("你好", text(download, Notification.EXTRA_TITLE));
        assertEquals("内容内容呢弄", text(download, Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_VIBRATE, download.defaults);
        assertNull(download.getLargeIcon());
        // It vibrates, has no large icon and stays ongoing, so the user cannot swipe it away.
        assertEquals(Notification.FLAG_ONGOING_EVENT, download.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals("http://gdown.baidu.com/data/wisegame/b38052a824761310/daotachuanqi_16576.apk", tapUrl(download));
        // The text notification waits for its picture, fetched off the main thread.
        idleUntil(() -> notifications.getNotification(1) != null);
        Notification message = notifications.getNotification(1);
        // The picture is requested exactly once, and the text notification is posted only after it
        // arrives.
        assertEquals(1, server.requests("/icon/13975590401397202388139626262772.png").size());
        assertEquals("你好", text(message, Notification.EXTRA_TITLE));
        assertEquals(0, message.defaults);
        assertNotNull(message.getLargeIcon());
        // The text notification cancels itself on tap and is not ongoing, while opening the same
        // URL as the download.
        assertEquals(Notification.FLAG_AUTO_CANCEL, message.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
        assertEquals(tapUrl(download), tapUrl(message));
    }
}
