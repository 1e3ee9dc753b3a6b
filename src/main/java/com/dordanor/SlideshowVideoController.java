/*
 * Starts a server-side slideshow from a list of photo files, making sure an email address is known
 * first. createSlideshow either asks for an address through AccountView when none is stored, or
 * shows a confirmation popup that names the stored one. Both routes lead to
 * afterSlideshowEnterMail, which turns the file paths into names and calls generateSlideshow on a
 * background thread. A popup is shown on the UI thread only when that call returns true.
 */
package com.dordanor;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.Account.AccountView;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

public class SlideshowVideoController {
    public static final int MAX_PHOTOS = 100;
    public static final int MAX_UNREGISTERED_PHOTOS = 20;
    public static final int MIN_PHOTOS = 5;

    /**
     * Runs after an address has been entered or confirmed; it sends each file as its folder and
     * base name, for example "/x/album/p1.jpg" becomes "album/p1".
     */
    private static void afterSlideshowEnterMail(final FragmentActivity activity, List<String> fileNames) {
        EventLogger.logEvent("SLIDESHOW_START_PREPARE", fileNames.size());
        JSONArray paths = new JSONArray();
        for (int i = 0 ; i < fileNames.size() ; ++i) {
            File f = new File(fileNames.get(i));
            // The replace removes every ".jpg" in the name, not only a trailing one.
            paths.put(f.getParentFile().getName() + "/" + f.getName().replace(".jpg", ""));
        }

        CloudUploader c = CloudUploader.getInstance();
        // The address is read again at this point, after any prompt; when it is empty the text
        // says "you", otherwise the address is underlined.
        String s = NataliTaliMemo.safeString(CloudUploader.getUserMail());
        if (s.isEmpty()) s = "you";
        else s = String.format("<u>%s</u>", s);

        String text = String.format(StringsLocalizer.localize("Once it’s ready we’ll email %@ so you can watch and share it."), s);

        final CloudUploader cloudUploader = c;
        final JSONArray photosToSend = paths;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // On false nothing is shown to the user; only the success case has a popup.
                if (cloudUploader.generateSlideshow(photosToSend)) {
                    EventLogger.logEvent("SLIDESHOW_PREPARE_OK");
                    // The popup is a fragment transaction and must run on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            PopupMessageDialogFragment.show(activity.getSupportFragmentManager(), "SLIDESHOW_PREPARE_OK",
                                    "main/movie", "Your slideshow is in the works",
                                    text,
                                    null, "Close", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "SLIDESHOW_PREPARE_OK");
                                        }
                                    });
                        }
                    });
                }
            }
        });
        t.start();
    }

    public static void createSlideshow(final FragmentActivity activity, final List<String> fileNames) {
        String email = NataliTaliMemo.safeString(CloudUploader.getUserMail());
        // With no stored address, the mail prompt runs first and its action continues to
        // afterSlideshowEnterMail.
        if (email.isEmpty()) {
            EventLogger.logEvent("SLIDESHOW_SHOW_ENTER_MAIL");
            AccountView.showMailPromptPopup(activity, CloudUploader.getInstance(), "main/movie",
                    "Your slideshow is in the works",
                    "We’ll email it to you once it’s ready so you can watch and share it.",
                    "Close",
                    new Runnable() {
                        @Override
                        public void run() {
                            // The "MAIL_PROMPT" tag must match the tag the prompt popup is shown
                            // under.
                            PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "MAIL_PROMPT");
                            afterSlideshowEnterMail(activity, fileNames);
                        }
                    }, null);

        } else {
            String s = String.format("<u>%s</u>", email);

            String text = String.format(StringsLocalizer.localize("Once it’s ready we’ll email %@ so you can watch and share it."), s);

            // The "DIALOG" tag here must match the tag used to dismiss it in the button handler.
            PopupMessageDialogFragment.show(activity.getSupportFragmentManager(), "DIALOG",
                    "main/movie", "Create a video slideshow",
                    text,
                    "Create slideshow", "Close", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "DIALOG");
                            afterSlideshowEnterMail(activity, fileNames);
                        }
                    });
        }
    }
}
