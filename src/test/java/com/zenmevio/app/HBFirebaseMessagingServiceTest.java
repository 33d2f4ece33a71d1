/*
 * Checks under Robolectric that the messaging service posts a system notification for a message
 * carrying a notification part, showing that text and opening MainActivity when tapped, while a
 * data-only message posts nothing.
 */
package com.zenmevio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.zenmevio.app.activities.MainActivity;
import com.zenmevio.app.services.HBFirebaseMessagingService;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HBFirebaseMessagingServiceTest {

    @Test
    public void messageWithANotificationPostsOneThatOpensMainActivity() {
        HBFirebaseMessagingService service = Robolectric.buildService(HBFirebaseMessagingService.class).create().get();
        NotificationManager notifications = service.getSystemService(NotificationManager.class);

        // The data-only message comes first: its data map holds only kind=sync and its
        // notification is null, so the later count of exactly one shows it posted nothing.
        service.onMessageReceived(new RemoteMessage("network", Collections.singletonMap("kind", "sync"), null));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        service.onMessageReceived(new RemoteMessage("network", Collections.emptyMap(),
                new RemoteMessage.Notification("Hugo wrote to you")));

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Hugo wrote to you", shadowOf(posted.get(0)).getContentText());
        // The content intent is a PendingIntent, and Robolectric's shadow returns the Intent it
        // wraps, whose component names the activity a tap opens.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
