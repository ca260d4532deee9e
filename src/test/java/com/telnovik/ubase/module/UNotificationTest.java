/*
 * Shows two notifications through UNotification on one page and checks, through Robolectric's
 * NotificationManager shadow, that channel "com.telnovik.smart" exists and that a single
 * notification, id 1 on that channel, remains with the second title.
 */
package com.telnovik.ubase.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.telnovik.ubase.testing.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UNotificationTest {

    @Test
    public void showsOnItsChannelAndReplacesThePrevious() {
        UNotification module = new Page().module(new UNotification());
        module.showNotification("Door", "Someone rang");
        module.showNotification("Lock", "Unlocked");

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("com.telnovik.smart"));
        // One notification after two calls means the second call reused id 1 and replaced the
        // first.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("com.telnovik.smart", notification.getChannelId());
        assertEquals("Lock", shadowOf(notification).getContentTitle());
    }
}
