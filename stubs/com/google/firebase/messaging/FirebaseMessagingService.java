// Stand-in for Firebase Cloud Messaging's service: handles the intents FCM sends the app (a new token, a message);
// a notification message is shown in the tray and its tap opens its click action with the data as extras.
package com.google.firebase.messaging;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String CHANNEL_ID = "fcm_fallback_notification_channel";
    private static final AtomicInteger notificationIds = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The intent is handled at once on the main thread, while the real service hands each
            // message to a background thread.
            handleIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            RemoteMessage message = new RemoteMessage(intent.getExtras());
            // In the background a notification message goes to the tray; everything else reaches the app.
            if (message.getNotification() != null && !isAppForeground()) {
                showNotification(message);
            } else {
                onMessageReceived(message);
            }
        }
    }

    private boolean isAppForeground() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showNotification(RemoteMessage message) {
        RemoteMessage.Notification content = message.getNotification();
        Intent click = content.getClickAction() != null
                ? new Intent(content.getClickAction()).setPackage(getPackageName())
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (click == null) {
            return;
        }
        click.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            click.putExtra(entry.getKey(), entry.getValue());
        }
        int id = notificationIds.incrementAndGet();
        PendingIntent pending = PendingIntent.getActivity(this, id, click,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        builder.setSmallIcon(icon).setContentTitle(content.getTitle()).setContentText(content.getBody())
                .setContentIntent(pending).setAutoCancel(true);
        manager.notify("FCM-Notification:" + id, 0, builder.build());
    }
}
