/*
 * Lets the uni-app JavaScript side post one notification with a title and expandable body text
 * that clears itself when tapped. Each call first registers the notification channel and then
 * builds the notification and posts it through NotificationManagerCompat. When getContext() yields
 * no Context, it returns without posting anything.
 */
package com.telnovik.ubase.module;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telnovik.ubase.R;
import com.telnovik.ubase.base.BaseModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

public class UNotification extends BaseModule {

    private static final String TAG = "UNotification";

    /**
     * The channel registration and the builder share this ID. The two must match, or Android 8.0
     * and later has no channel to show the notification on.
     */
    private static final String CHANNEL_ID = "com.telnovik.smart";
    private static final String CHANNEL_NAME = "Channel";
    private static final String CHANNEL_DESCRIPTION = "Description";

    /**
     * 发送信息通知
     */
    @UniJSMethod(uiThread = false)
    public void showNotification(String title, String text){
        Context context = getContext();
        if(context == null){
            return;
        }
        // The channel is registered on every call. Creating a channel whose ID already exists does
        // not add a second one, so repeating it is allowed.
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .build();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Because the ID is fixed, each new notification replaces the one already shown instead of
        // stacking beside it.
        int NOTIFICATION_ID = 1;
        notificationManagerCompat.notify(NOTIFICATION_ID, notification);
    }

    private void createNotificationChannel() {
        Context context = getContext();
        if(context == null){
            return;
        }
        // Channels exist only from API 26 (O). On older versions the builder ignores the channel
        // ID, and the priority set above decides how the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_DESCRIPTION);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
