/*
 * Tests two cloud features against a shared CloudServer: asking the server for a slideshow of
 * backed-up photos, and push messaging. The slideshow test uploads five photos and checks that the
 * request fails without a user mail. Once UpdateUser sets a mail, the request succeeds and the
 * server holds a message for that mail. The push test runs the messaging service with a new token
 * and waits until the server lists it for the user. It then delivers a message while the process
 * is reported as cached, and follows the shown notification's intent into ColorizeMainActivity.
 * Waits and background calls use the CloudTesting helpers.
 */
package com.dordanor.cloud;

import static com.dordanor.cloud.CloudTesting.inBackground;
import static com.dordanor.cloud.CloudTesting.waitFor;
import static com.dordanor.cloud.CloudTesting.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dordanor.PushMessages.MyFirebaseMessagingService;

import java.io.File;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;
import standin.CloudServer;
import unnamed.BaseApplication;
import unnamed.CloudColorizeClient;
import unnamed.CloudUploader;
import unnamed.Prefs;

/** Slideshow request and push. */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {
    /**
     * Set once before any test and shared by both tests.
     */
    static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startServer();
    }

    @Test
    public void asksForASlideshowWhichIsMailedWhenTheUserHasAMail() throws Exception {
        CloudUploader uploader = CloudUploader.instance;
        waitFor(() -> uploader.userId != null, 20000);
        File album = new File(Prefs.instance.getDirectory(), "album_7");
        JSONArray photos = new JSONArray();
        for (int i = 0; i < 5; i++) {
            write(album, "p" + i + "_inner0.jpg", "photo " + i);
            // Each id is the photo's path under the user folder without ".jpg"; for example, i = 3
            // gives "album_7/p3_inner0".
            photos.put("album_7/p" + i + "_inner0");
        }
        File backedUp = new File(server.bucketFolder(CloudServer.USER_BUCKET), uploader.userId + "/album_7");
        // list() returns null until the folder exists, so the null check comes first; the wait
        // ends at exactly five uploaded files.
        waitFor(() -> backedUp.list() != null && backedUp.list().length == 5, 20000);
        // Without a mail address the server refuses it.
        assertEquals(false, inBackground(() -> uploader.generateSlideshow(photos)));
        // Sets only a mail and no password, which is all the second request needs.
        CloudColorizeClient.executeCommand("api/v2/user", "UpdateUser", "User", new JSONObject().put("UserMail", "sue.slides@example.com"));
        assertEquals(true, inBackground(() -> uploader.generateSlideshow(photos)));
        // The first message to that mail must mention the number of photos requested, here 5.
        assertTrue(server.messagesTo("sue.slides@example.com").get(0).getString("Body").contains("5 photos"));
    }

    @Test
    public void registersThePushTokenAndAPushOpensItsLink() throws Exception {
        CloudUploader uploader = CloudUploader.instance;
        waitFor(() -> uploader.userId != null, 20000);
        // Builds the messaging service and runs startCommand with a NEW_TOKEN intent, so the
        // service handles the token as if delivered by FCM.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1")).create().startCommand(0, 1);
        // The server records push tokens per user, so this passes only once the token has reached
        // this user's record.
        waitFor(() -> server.pushTokensOf(uploader.userId).contains("token-1"), 10000);

        // The app is in the background: FCM shows the message, its tap opens the link.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(BaseApplication.instance.getPackageName(), 1, null);
        // With only this process known to ActivityManager, marked IMPORTANCE_CACHED, the app
        // counts as not in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) BaseApplication.instance.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // The gcm.notification fields become the notification's title, body and tap action, and
        // the com.dordanor extras ride along on the tap intent.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gcm.notification.title", "New")
                .putExtra("gcm.notification.body", "See what's new")
                .putExtra("gcm.notification.click_action", "com.dordanor.from_push")
                .putExtra("com.dordanor.url", "colorize://sidemenu")
                .putExtra("com.dordanor.name", "SPRING");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);
        NotificationManager notifications = (NotificationManager) BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is the one from this message.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.dordanor.from_push", open.getAction());
        assertEquals("colorize://sidemenu", open.getStringExtra("com.dordanor.url"));
        // The tap starts the launcher with it, which opens the link.
        AppLauncher.finishOnboarding();
        // Starts the launcher activity with the tap's own intent, as a real tap would.
        ColorizeMainActivity launched = Robolectric.buildActivity(ColorizeMainActivity.class, open).setup().get();
        AppLauncher.idle();
        // The opened link must have put the side menu fragment on screen.
        assertTrue(AppLauncher.fragments(launched).toString().contains("SideMenuFragment#SideMenu"));
    }
}
