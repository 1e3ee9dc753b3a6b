package com.dordanor.colorize;

import android.app.Dialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start command (not one of the tests):
 *   mvn test -Dtest=Launch [-Dlaunch.uri=colorize://sidemenu] [-Dlaunch.png=target/launch.png]
 * starts the program, prints the fragments on screen and saves a picture of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class Launch {

    @BeforeClass
    public static void server() {
        AppLauncher.startServer();
    }

    @Test
    public void launch() throws Exception {
        ColorizeMainActivity activity = AppLauncher.launch(System.getProperty("launch.uri"));
        System.out.println("On screen:");
        for (String fragment : AppLauncher.fragments(activity)) {
            System.out.println("  " + fragment);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  dialog " + dialog.getClass().getSimpleName());
            }
        }
        File png = AppLauncher.savePng(activity, new File(System.getProperty("launch.png", "target/launch.png")));
        System.out.println("Window saved to " + png.getAbsolutePath());
    }
}
