/*
 * Tests signing a computer in from the phone. In two tests a generated QR-code picture is handed
 * to the camera through the colorize.camera.picture system property; in the third, the portal link
 * is requested by mail through a form. One CloudServer, returned by AppLauncher.startServer for
 * the class, records the QR codes it issued and the messages it sent, and the process is ended
 * after each test. The await helper, which other tests also use, alternates idling with short
 * sleeps until a condition holds. tapped finds a form's clickable item by its tag.
 */
package com.dordanor.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.CloudServer;
import unnamed.CloudUploader;
import unnamed.ComputerAccessFragment;
import unnamed.FormLayout;
import unnamed.QrReaderDialog;

/** Signing in on a computer by scanning its QR code with the camera, or by a mailed link. */
@RunWith(RobolectricTestRunner.class)
public class DesktopAccessTest {
    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    private static CloudServer server;

    @BeforeClass
    public static void server() {
        server = AppLauncher.startServer();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // 1200 rounds of at least 25 ms bound the wait at about 30 seconds. The final assertion
        // turns a timeout into a test failure.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            AppLauncher.idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A JPEG of the QR code holding this text, as the computer's screen shows it. */
    static File qrPicture(String text) throws Exception {
        // The 400x400 code is centred in a 640x480 frame, with margins of 120 px left and right
        // and 40 px top and bottom, so pixel (120,40) reads matrix cell (0,0). Pixels outside the
        // code are light.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && matrix.get(x - 120, y - 40);
                image.setRGB(x, y, dark ? 0x101010 : 0xF0F0F0);
            }
        }
        File file = File.createTempFile("qrcode", ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The tappable item of a form with this tag (not its text field). */
    static View tapped(View view, String tag) {
        // A form tag can mark both a text field and the item that sends it. The EditText and
        // click-listener checks skip the field, and the depth-first search returns the first match
        // in child order, or null.
        if (tag.equals(view.getTag()) && !(view instanceof EditText) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tapped(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void scanningTheComputersQrCodeSignsItIn() throws Exception {
        String codeId = server.newQrCode();
        // The text carries the "Dordanor-QR: " prefix before the code id. The foreign-code test
        // puts the id in a plain URL instead and expects no token.
        System.setProperty("colorize.camera.picture", qrPicture("Dordanor-QR: " + codeId).getPath());
        // The camera permission is granted before the deep link opens the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://qrscanner");
        // The test waits for the cloud sign-in before using the dialog.
        await(CloudUploader::isLoggedIn);
        QrReaderDialog dialog = (QrReaderDialog) activity.getSupportFragmentManager().findFragmentByTag("QRReader");
        dialog.requireView().findViewById(R.id.okBtn).performClick();

        // The dialog counts as closed once it is detached or no longer added. After that, the
        // server's record of the code must hold a Token.
        await(() -> dialog.getActivity() == null || !dialog.isAdded());
        JSONObject code = server.qrCode(codeId);
        assertTrue(code.has("Token"));
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("POPUP") != null);
    }

    @Test
    public void aForeignQrCodeIsIgnored() throws Exception {
        String codeId = server.newQrCode();
        System.setProperty("colorize.camera.picture", qrPicture("https://example.com/" + codeId).getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://qrscanner");
        QrReaderDialog dialog = (QrReaderDialog) activity.getSupportFragmentManager().findFragmentByTag("QRReader");
        dialog.requireView().findViewById(R.id.okBtn).performClick();
        // A fixed 20 rounds, about half a second, give the app time to act. Then the dialog must
        // still be open and the code must have no token.
        for (int i = 0; i < 20; i++) {
            AppLauncher.idle();
            Thread.sleep(25);
        }
        assertTrue(dialog.isAdded());
        assertFalse(server.qrCode(codeId).has("Token"));
    }

    @Test
    public void thePortalLinkIsMailed() throws Exception {
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://desktopaccess");
        await(CloudUploader::isLoggedIn);
        Fragment prompt = activity.getSupportFragmentManager().findFragmentByTag("QR_READER_PROMPT");
        assertTrue(prompt instanceof ComputerAccessFragment);
        // The form is the first child of the prompt's container. The same MAIL tag marks both the
        // text field and its send item, which tapped tells apart.
        FormLayout form = (FormLayout) ((ViewGroup) prompt.requireView().findViewById(R.id.container)).getChildAt(0);
        ((EditText) form.findViewWithTag("MAIL")).setText("ruth.portal@example.com");
        tapped(form, "MAIL").performClick();

        // The server must hold a message for the typed address whose body contains a /portal/
        // link. Then the prompt must close and the address must become the user's mail.
        await(() -> !server.messagesTo("ruth.portal@example.com").isEmpty());
        assertTrue(server.messagesTo("ruth.portal@example.com").get(0).getString("Body").contains("/portal/"));
        await(() -> !prompt.isAdded());
        assertEquals("ruth.portal@example.com", CloudUploader.getUserMail());
    }
}
