/*
 * Tests the accessories screen. Each test writes its list as accessories.json in the app's
 * external files folder, serves item pictures from a local HTTP server and then builds
 * AccessoriesActivity. The first test checks the item count, that tapping a card starts a view
 * intent for its link and that a picture reaches the external cache. The second checks that an
 * item with no pictures does not keep another item's picture out of the cache, and the last
 * deletes the list and expects the error layout. The item helper builds each entry in the JSON
 * shape the screen reads.
 */
package com.dordanor.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.AccessoriesActivity;
import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The accessories screen lists the recommended accessories and a card opens its store page. */
@RunWith(RobolectricTestRunner.class)
public class AccessoriesTest {
    private static File listFile() {
        // The list sits in a Colorize folder under the external files directory. mkdirs creates
        // that folder before a test writes or deletes the file.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Colorize");
        dir.mkdirs();
        return new File(dir, "accessories.json");
    }

    private static JSONObject item(String id, String title, String image, String link) throws Exception {
        // The subtitle is derived from the title, so "Lamp" gives "Lamp for scanning", and
        // ImagesUrl holds the one picture link given.
        return new JSONObject().put("AccessoryId", id).put("Title", new JSONObject().put("en", title))
                .put("Subtitle", new JSONObject().put("en", title + " for scanning")).put("AffiliateUrl", link)
                .put("ImagesUrl", new JSONArray().put(image));
    }

    @Test
    public void theListShowsEachAccessoryAndACardOpensItsPage() throws Exception {
        // A blank 40x16 PNG is encoded once and sent for every path, so every picture URL the
        // screen asks for gets the same bytes.
        BufferedImage picture = new BufferedImage(40, 16, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        images.start();
        String base = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
        try {
            Files.write(listFile().toPath(), new JSONObject().put("Items", new JSONArray()
                    .put(item("LAMP", "Lamp", base + "lamp.png", "https://store.example/lamp"))
                    .put(item("STAND", "Stand", base + "stand.png", "https://store.example/stand")))
                    .toString().getBytes(StandardCharsets.UTF_8));
            AccessoriesActivity activity = Robolectric.buildActivity(AccessoriesActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.accessories_list_rv);
            // Two items plus the header make three adapter entries.
            assertEquals(3, list.getAdapter().getItemCount());
            // Measuring and laying out the list at a fixed 1080x1920 creates its view holders;
            // without a layout, findViewHolderForAdapterPosition would return null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            AppLauncher.idle();

            // The last item of the list comes first, under the header.
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            // Position 1 is the first card under the header, which is the last JSON entry (STAND),
            // so the view intent must carry the stand link.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://store.example/stand", opened.getDataString());

            File cached = new File(activity.getExternalCacheDir(), "");
            // Pictures arrive in the background, so the test polls up to 200 times at 25 ms, about
            // five seconds, for lamp.png anywhere under the cache folder.
            for (int i = 0; i < 200 && !containsFile(cached, "lamp.png"); i++) {
                Thread.sleep(25);
            }
            assertTrue(containsFile(cached, "lamp.png"));
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            images.stop(0);
        }
    }

    @Test
    public void anAccessoryWithoutImagesDoesNotStopTheOthersFromCaching() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        images.start();
        // CLOTH is built with an empty URL and then gets an empty ImagesUrl array, so it has no
        // picture at all. DESK's picture comes from the local server. The list is neither laid out
        // nor clicked; the test only checks that desk.png reaches the cache within the same
        // polling window.
        try {
            // Listed first, the item without images comes last, so the list shows it first.
            Files.write(listFile().toPath(), new JSONObject().put("Items", new JSONArray()
                    .put(item("DESK", "Desk", "http://127.0.0.1:" + images.getAddress().getPort() + "/desk.png", "https://store.example/desk"))
                    .put(item("CLOTH", "Cloth", "", "https://store.example/cloth").put("ImagesUrl", new JSONArray())))
                    .toString().getBytes(StandardCharsets.UTF_8));
            AccessoriesActivity activity = Robolectric.buildActivity(AccessoriesActivity.class).setup().get();
            File cached = activity.getExternalCacheDir();
            for (int i = 0; i < 200 && !containsFile(cached, "desk.png"); i++) {
                Thread.sleep(25);
            }
            assertTrue(containsFile(cached, "desk.png"));
        } finally {
            images.stop(0);
        }
    }

    private static boolean containsFile(File dir, String name) {
        // Searches the folder tree depth first. Because && binds tighter than ||, a subfolder is
        // searched only when its own name does not match. listFiles returns null for a folder that
        // is missing or can't be read, and that counts as not found.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().equals(name) || f.isDirectory() && containsFile(f, name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void withoutTheListTheErrorIsShown() {
        // With the list file deleted before the activity is built, the error layout must be
        // visible and the list gone.
        listFile().delete();
        AccessoriesActivity activity = Robolectric.buildActivity(AccessoriesActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.accessories_error_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.accessories_list_rv).getVisibility());
    }
}
