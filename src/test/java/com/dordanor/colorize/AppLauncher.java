package com.dordanor.colorize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.CloudServer;
import unnamed.AccountView;
import unnamed.EventLogger;
import unnamed.Prefs;

/**
 * Starts the program the way the device does, for the launcher and for tests: the app's server
 * stand-in on this machine, then the launcher activity (its Application comes from the manifest).
 */
public final class AppLauncher {
    private static CloudServer server;
    private static Application lastApp;

    private AppLauncher() {
    }

    /**
     * Starts the server stand-in once per JVM (call from @BeforeClass, before the app talks to it);
     * before each test class it also ends the previous class's app process.
     */
    public static synchronized CloudServer startServer() {
        endProcess();
        if (server == null) {
            try {
                server = CloudServer.startLocal();
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
        }
        return server;
    }

    /**
     * Each test stands for a new process of the app, but Robolectric runs them all in one JVM and
     * the app's "UploaderThread" loops as long as its process lives: call this from @After to end
     * the test's app process, so that its thread can't make the external storage again under this
     * test's folder after Robolectric reset it (the next test's app would get this library). Runs
     * also before each test class (startServer).
     */
    public static void endProcess() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("UploaderThread".equals(thread.getName())) {
                thread.interrupt();
                try {
                    thread.join(5000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Other app threads still at work (the start-up sync, a request to the server stand-in, the
        // session end's report) look the library folder up again when done: after Robolectric's
        // reset that makes this test's folder the next test's (another library, onboarding done).
        // Let them finish first (at most 5 s); threads that only wait (idle loops, pools) don't count.
        for (int quiet = 0, i = 0; quiet < 2 && i < 250; i++) {
            quiet = appThreadAtWork() ? 0 : quiet + 1;
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        ShadowEnvironment.reset();
    }

    private static boolean appThreadAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == Thread.currentThread() || entry.getKey().getState() == Thread.State.WAITING) {
                continue;
            }
            boolean app = false;
            for (StackTraceElement frame : entry.getValue()) {
                String type = frame.getClassName();
                if (type.equals("unnamed.ImageLoaderThread")) {
                    // the grid's loader polls its queue for ever and reads only the photos' files
                    app = false;
                    break;
                }
                app |= type.startsWith("unnamed.") || type.startsWith("com.dordanor.");
            }
            if (app) {
                return true;
            }
        }
        return false;
    }

    /** A later launch: the onboarding was finished before. */
    public static void finishOnboarding() {
        Prefs.get(null).putBoolean("FinishedOnBoarding", true);
        Prefs.get(null).flush();
    }

    /**
     * Starts ColorizeMainActivity from the home screen (uri null) or from a link (uri given, as the
     * system delivers one: ACTION_VIEW with the data), brings it to the front and runs the main
     * looper until it is idle.
     */
    public static ColorizeMainActivity launch(String uri) {
        newProcess();
        Intent intent = new Intent(uri == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
        if (uri == null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setData(Uri.parse(uri));
        }
        ColorizeMainActivity activity = Robolectric.buildActivity(ColorizeMainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Robolectric gives each test a new Application but keeps the program's static fields: a new
     * Application stands for a new process, so what the program keeps in memory per process (the
     * launcher's once-per-process setup, the events logged, the account screen shown, the photo
     * screen's loader flags) starts anew.
     */
    private static void newProcess() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == lastApp) {
            return;
        }
        lastApp = app;
        ColorizeMainActivity.signatureLogged = false;
        ColorizeMainActivity.wakeLockHeld = false;
        synchronized (EventLogger.events) {
            EventLogger.events.clear();
        }
        AccountView.shown = false;
        com.dordanor.SingleShot.SinglePhotoActivity.thumbsReady = false;
        com.dordanor.SingleShot.SinglePhotoActivity.isVirtualAlbum = false;
        com.dordanor.SingleShot.SinglePhotoActivity.originalRequested = false;
        com.dordanor.SingleShot.SinglePhotoActivity.thumbnailLoading = false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragments added to the activity, nested ones indented, each "Class#tag". */
    public static List<String> fragments(FragmentActivity activity) {
        List<String> out = new ArrayList<>();
        list(activity.getSupportFragmentManager(), "", out);
        return out;
    }

    private static void list(FragmentManager fm, String indent, List<String> out) {
        for (Fragment f : fm.getFragments()) {
            out.add(indent + f.getClass().getSimpleName() + (f.getTag() == null ? "" : "#" + f.getTag())
                    + (f.isVisible() ? "" : " (hidden)"));
            list(f.getChildFragmentManager(), indent + "  ", out);
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public static File savePng(FragmentActivity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
