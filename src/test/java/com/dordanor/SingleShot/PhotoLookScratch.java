package com.dordanor.SingleShot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.ColorizeSinglePhotoActivity;
import com.dordanor.colorize.TestPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import unnamed.MainFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class PhotoLookScratch {
    static void idle(int ms) throws Exception { for (int i = 0; i < ms / 50; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10);} }

    @Test
    public void look() throws Exception {
        AppLauncher.startServer();
        File album = TestPhotos.newAlbum();
        AppLauncher.finishOnboarding();
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("SinglePhoto", 0).edit().putInt("single_photo.peek", 3).commit();
        TestPhotos.addPhoto(album, Color.rgb(120, 120, 120), 600, 400, null);
        ColorizeMainActivity main = AppLauncher.launch(null);
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        idle(4000);
        if (home.photos.isEmpty()) { home.loadAlbum(); idle(1500); }
        home.albumView.getGridView().obtainItemView(1).performClick();
        idle(600);
        Intent started = shadowOf(main).getNextStartedActivity();
        ColorizeSinglePhotoActivity a = Robolectric.buildActivity(ColorizeSinglePhotoActivity.class, started).setup().get();
        idle(2500);
        AppLauncher.savePng(a, new File("/tmp/look/1-open.png"));
        a.editLabel.performClick();
        idle(800);
        AppLauncher.savePng(a, new File("/tmp/look/2-edit.png"));
        new unnamed.SinglePhotoMenuListener(a, 1).onClick(null);
        idle(1500);
        AppLauncher.savePng(a, new File("/tmp/look/3-filters.png"));
        a.doneLabel.performClick();
        idle(800);
        a.colorizeIcon.performClick();
        idle(300);
        AppLauncher.savePng(a, new File("/tmp/look/4-colorize-popup.png"));
        a.getSupportFragmentManager().findFragmentByTag("COLORIZE_POPUP").requireView().findViewById(com.dordanor.colorize.R.id.okBtn).performClick();
        for (int i = 0; i < 100 && !a.resultReady; i++) idle(100);
        idle(1000);
        AppLauncher.savePng(a, new File("/tmp/look/5-colorized.png"));
        a.saveResult();
        idle(1000);
        AppLauncher.savePng(a, new File("/tmp/look/6-compare.png"));
        System.out.println("LOOK fragments " + AppLauncher.fragments(a));
    }
}
