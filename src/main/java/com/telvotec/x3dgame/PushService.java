/*
 * Shows each push message handed to popNotificationNow as a notification that brings
 * X3DGameActivity forward when tapped. The method registers a minimum-importance channel, builds a
 * notification on that channel with the app_icon drawable, then makes the service foreground and
 * posts the same notification under the caller's id.
 */
package com.telvotec.x3dgame;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.telvotec.pushservice.QdPushService;

public class PushService extends QdPushService {
    @Override
    protected void popNotificationNow(int id, String title, String content) {
        Log.e("PushService", "popNotificationNow: id="+id+"&title="+title+"&content="+content);
        Intent i = new Intent(PushService.this, X3DGameActivity.class);
        // SINGLE_TOP lets an instance already at the top of the task receive the tap, instead of a
        // second copy being started.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationChannel channel = new NotificationChannel("com.telvotec.x3dgame.push", "channel_xzg", NotificationManager.IMPORTANCE_MIN);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager myManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel must be registered before a notification naming its id is posted;
        // registering an existing id again does not create a duplicate channel.
        myManager.createNotificationChannel(channel);
        Notification n = new Notification.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), this.getResources().getIdentifier("app_icon", "drawable", this.getPackageName())))
                .setSmallIcon(getResources().getIdentifier("app_icon","drawable", getPackageName()))
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MIN)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(PendingIntent.getActivity(this, 0, i, 0))
                .setChannelId("com.telvotec.x3dgame.push")
                .build();
        // Passing the same id to startForeground and notify keeps a single notification entry
        // rather than two.
        startForeground(id, n);
        myManager.notify(id, n);
    }
}
